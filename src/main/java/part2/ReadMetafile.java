/*
 * Reads a file named inputstream.wmf and walks its placeable-metafile header and records, decoding
 * every multibyte field as little-endian. main checks a 32-bit key, skips nine 16-bit words,
 * checks the type and header length, prints the version, file size and object count, then reads
 * records until one has function number zero. All reads share one DataInputStream, so the order of
 * calls decides which bytes each field receives.
 */
package part2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

// Java program to read bytes from file using DataInputStream

public class ReadMetafile {

// process multibyte objects sent from little-endian files
// reverse order of bytes
public static class MyFileUtil {

/**
 * The first byte becomes the low byte, so bytes 0x34 then 0x12 give 0x1234; the short cast makes
 * results from 0x8000 upward negative.
 */
public static short readIntel16(DataInputStream in)
throws IOException {
int b1 = in.readUnsignedByte();
int b2 = in.readUnsignedByte();
int ret = b1;
ret |= (b2 << 8);
return (short) ret;
}

/**
 * Setting bit 31 through b4 << 24 can give a negative int, which matches the Java literal
 * 0x9AC6CDD7 being negative too.
 */
public static int readIntel32(DataInputStream in)
throws IOException {
int b1 = in.readUnsignedByte();
int b2 = in.readUnsignedByte();
int b3 = in.readUnsignedByte();
int b4 = in.readUnsignedByte();
int ret = b1;
ret |= (b2 << 8);
ret |= (b3 << 16);
ret |= (b4 << 24);
return ret;
}
}

public static void main(String[] args) throws Exception
{
    // we use a DataInputStream to read from file
    try (DataInputStream dis = new DataInputStream(new FileInputStream("inputstream.wmf"))) {
        int key = MyFileUtil.readIntel32(dis);
        System.out.println(key);
        if(key != 0x9AC6CDD7) {
            System.out.println("Not a placeable metafile");
        }
        else {
            System.out.println("Placeable!");
            // Skips 18 bytes of the placeable header after the key.
            for(int i = 0; i < 9; i++) {
                MyFileUtil.readIntel16(dis);
            }
            int type = MyFileUtil.readIntel16(dis);
            int headerLen = MyFileUtil.readIntel16(dis);
            if(type == 1 && headerLen == 9) {
                System.out.println("It's a metafile!");
                // read the metafile header
                int version = MyFileUtil.readIntel16(dis);
                System.out.println("Version: " + version);
                int fileSize = MyFileUtil.readIntel32(dis);
                System.out.println("File size: " + fileSize);
                int numObjects = MyFileUtil.readIntel16(dis);
                System.out.println("Object count: " + numObjects);
                // skip the remaining header fields
                MyFileUtil.readIntel32(dis);
                MyFileUtil.readIntel16(dis);
                // read the records
                boolean done = false;
                while(!done) {
                    // recordSize counts 16-bit words, and the size and function fields take 3 of them,
                    // so parameter bytes are (recordSize - 3) * 2; a recordSize of 5 gives 4 bytes.
                    int recordSize = MyFileUtil.readIntel32(dis);
                    int functionNum = MyFileUtil.readIntel16(dis);
                    if(functionNum == 0) {
                        done = true;
                    } else {
                        String functionHex = Integer.toHexString(functionNum);
                        System.out.println("Function number: " + functionHex);
                        // read the remaining parameter data
                        if(recordSize < 3) {
                            throw new IOException("Invalid record size: " + recordSize);
                        }
                        // The long cast keeps the product from overflowing when recordSize is large.
                        long paramLen = ((long) recordSize - 3) * 2;  // in bytes
                        // Uses available() as the bound, so a size beyond the remaining bytes fails
                        // before allocating.
                        if(paramLen > dis.available()) {
                            throw new EOFException("Record size exceeds remaining data: " + recordSize);
                        }
                        byte [] params = new byte[(int) paramLen];
                        for(int j = 0; j < params.length; j++) {
                            params[j] = (byte)dis.readUnsignedByte();
                        }
                    }
                }
            }
            else {
                System.out.println("Not a metafile!");
            }
        }
    }
}
}
