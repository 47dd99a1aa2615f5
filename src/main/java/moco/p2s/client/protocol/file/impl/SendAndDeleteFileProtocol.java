package moco.p2s.client.protocol.file.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import moco.p2s.client.communication.PlainUploadFile;
import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.UploadFile;
import moco.p2s.client.protocol.file.FileProtocol;

public class SendAndDeleteFileProtocol extends FileProtocol {

    public SendAndDeleteFileProtocol(File baseDirectory) {
        super(baseDirectory);
    }

    @Override
    protected void toServerSendFilesInDirectory(String directory) {
        File dir;
        if(directory.startsWith("/")){
            dir = new File(directory.replace("/", File.separator));
        }else{
            dir = new File(baseDirectory, directory.replace("/", File.separator));
        }
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            throw new RuntimeException(" \"" + dir + "\" is not a directory.");
        }
        if (!dir.canRead() || !dir.canWrite()) {
            throw new RuntimeException(" missing read / write permission for directory: \"" + dir + "\"");
        }

        for (String filename : getFilenamesOfDirectory(dir, "")) {
            File uploadFile = new File(dir.getAbsolutePath() + File.separator + filename.replace("/", File.separator));
            
            UploadFile file = createUploadFile(uploadFile, directory, filename);
            this.getJsonResponse(new SynchroRequest(file));
            if(!uploadFile.delete()){
            	uploadFile.deleteOnExit();
            }
            deleteEmptyDirectories(uploadFile.getParentFile(), dir);
        }
    }
    
    protected UploadFile createUploadFile(File uploadFile, String directory, String filename){
        return new PlainUploadFile(uploadFile, directory, filename);
    }

    protected void deleteEmptyDirectories(File dir, File rootDir) {
        if (dir.isDirectory() && dir.listFiles().length == 0) {
            if (!dir.equals(rootDir)) {
                File parent = dir.getParentFile();
                if (dir.delete()) {
                    deleteEmptyDirectories(parent, rootDir);
                }
            }
        }
    }

    protected Collection<String> getFilenamesOfDirectory(File dir, String fileBase) {
        ArrayList<String> files = new ArrayList<String>();
        for (File objs : dir.listFiles()) {
            if (objs.isDirectory()) {
                files.addAll(getFilenamesOfDirectory(objs, fileBase + objs.getName() + "/"));
            } else {
                files.add(fileBase + objs.getName());
            }
        }
        return files;
    }

}
