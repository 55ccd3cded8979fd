// Stand-in for the Evernote Android SDK's FileData (com.evernote.client.conn.mobile, SDK 1.1.x), which
// no package registry serves. It sits on the real evernote-api 1.25.1 Data type.
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Resource data whose body is a file. The SDK streams the file when the note is sent; the
 * stand-in reads it here. A file that cannot be read leaves the body unset.
 */
public class FileData extends Data {

    public FileData(byte[] bodyHash, File file) {
        setBodyHash(bodyHash);
        setSize((int) file.length());
        try {
            setBody(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            unsetBody();
        }
    }
}
