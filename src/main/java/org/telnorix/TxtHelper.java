/*
 * Reads a plain text file through a RandomFile, first settling the inherited encoding code,
 * byte-order-mark length and start position. checkFile copies these from a saved reading-history
 * entry when one exists. Otherwise it inspects the first 1024 bytes of the file. getByte seeks and
 * then reads, and destroy closes the file.
 */
package org.telnorix;

import android.content.Context;

import org.telnorix.bean.ReaderHistoryBean;
import org.telnorix.data.HistoryManagement;
import org.telnorix.utils.RandomFile;
import org.telnorix.utils.StringUtil;

public class TxtHelper extends TextHelper{
	public RandomFile randomFile = null;
    public TxtHelper(RandomFile mRandomFile){
    	this.randomFile = mRandomFile; 
    }
    
    @Override
    public boolean checkFile(Context mContext, String path) {
    	// Stays true on the history path; it becomes false only when the first read yields fewer
    	// than three bytes or throws.
    	boolean canRead = true;
    	ReaderHistoryBean bean = HistoryManagement.findReaderHistory(mContext, path);
    	if(bean!=null){
    		// A history entry restores the last reading position rather than the start after the
    		// BOM.
    		jumpToPosition = bean.getLastReaderPosition();
    		BOM_LENGTH=bean.getBom();
    		ENCODING=bean.getEncoding();
    	}else{
        	randomFile.locate(0); // 滚动到文件头  
        	byte[] first1024 = randomFile.read(1024); // 读取缓存区大小的数据字节。 
        	try {  
        	    if( null != first1024 ) {  
        	        // A null read or one of under three bytes marks the file unreadable.
        	        if( first1024.length > 2 ) { // 至少 3 个字节才判断编码  
        	            // Unicode、little endian  
        	            if((first1024[0] == (byte) 0xFF && first1024[1] == (byte) 0xFE) ) {  
        	            	ENCODING = 2;  
        	            	BOM_LENGTH = 2;
        	            } else if( first1024[0] == (byte) 0xEF && first1024[1] == (byte) 0xBB && first1024[2] == (byte) 0xBF ) {
        	            	// UTF-8 BOM
            	            ENCODING = 3;  
            	            BOM_LENGTH = 3;  
        	            }else{
	    		    		// Without a BOM, code 1 means the bytes fail StringUtil.isUTF8 and
	    		    		// code 3 means they pass. UTF-8 with and without a BOM share code 3
	    		    		// and differ only in BOM_LENGTH.
	    		    		if(!StringUtil.isUTF8(first1024)){
	    		    			ENCODING = 1; 
	    		    		}else{
	    		    			ENCODING = 3;
	    		    		}
	            	    	BOM_LENGTH=0;
	            	    }
        	    		// Reading starts just past the BOM, e.g. position 3 for UTF-8 with a BOM.
        	    		jumpToPosition=BOM_LENGTH;
        	        } else {
        	        	canRead = false;
        	        }
        	    } else {
        	    	canRead = false;
        	    }
        	} catch(Exception e ) {  
        		canRead = false;
        	}  
    	}
    	return canRead;
	}

	@Override
	public int getFileLength() {
		return randomFile.getLength();
	}

	@Override
	public synchronized byte[] getByte(int p, int readByteLength) {
		randomFile.locate(p); // 定位到读取位置  
	    return randomFile.read(readByteLength); // 读取指定长度的数据字节。 
	}

	@Override
	public void destroy() {
		if (randomFile!=null) {
			randomFile.close();
		}
	}    
    
}
