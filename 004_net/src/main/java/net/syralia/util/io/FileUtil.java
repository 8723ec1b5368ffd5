/*
 * Edits text and XML configuration files in place: each editing method reads the whole file,
 * changes matching lines or attributes in memory, and rewrites the file only once a match has been
 * found. The line-based methods store lines in a String array of MAX_FILE_SIZE entries, delete the
 * file and write the stored lines back with CRLF endings; changePropertyValue and
 * prependToPropertyValue build new lines through replaceLine, the four-argument
 * changeXMLPropertyEntry through substituteStr. The three-argument changeXMLPropertyEntry parses
 * the file into a DOM tree instead and writes the serialized document back. Methods declaring
 * FileNotFoundException rethrow it; other failures end in a false return.
 */
package net.syralia.util.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;

import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
  * <p><strong>Description:</strong>
  * <code>FileUtil</code> is a utility class that contains helper
  * functions for accessing, editing files
  * </p>
 **/
public class FileUtil
{
    /**
     * Number of lines the line-based methods can hold; a file with more lines to keep overflows
     * the array, the exception falls into the general catch and false is returned with the file
     * unchanged, since writing starts only after reading ends.
     */
    public static final int MAX_FILE_SIZE=1500;
    /**
     * Rewrites every uncommented line whose key, the trimmed text before the first '=', equals
     * name ignoring case, and returns true if any matched. Example: with name "port" and value
     * "8080", the line "  Port = 80" becomes "Port=8080".
     */
    public static boolean changePropertyValue(String filePath, String name, String value) throws FileNotFoundException
    {
        boolean retval=false;
        FileOutputStream fout = null;
        DataOutputStream dout = null;
        File srcFile = null;
        BufferedReader reader=null;
        String[] fileText = new String[MAX_FILE_SIZE];
        try{
          srcFile = new File(filePath);
          reader = new BufferedReader(new FileReader(srcFile));
          String inline = null;
          String outline = null; 
          int lineCount = 0;
          while ((inline=reader.readLine()) != null) {
             if(!inline.startsWith("#")){
               if(inline.indexOf("=")!=-1){
                  String key = inline.substring(0,inline.indexOf("=")).trim();
                  if(name.equalsIgnoreCase(key)){
                    retval = true;
                    // The line's own key is passed on, as replaceLine searches case-sensitively:
                    // "FOO=1" with name "foo" becomes "FOO=value".
                    outline = replaceLine(inline, key, value);
                    fileText[lineCount]=outline;
                    Log.log(null,"Property '"+name+"' is set to '"+value+"' in file '"+filePath+"'.");
                  }else{
                    fileText[lineCount]=inline;
                  }
               }else{
                    fileText[lineCount]=inline;
               }
            }else{
              fileText[lineCount]=inline;
            }
            lineCount++;
          }
          // Rewriting waits until the whole file has been read, so a read failure leaves the file
          // as it was.
          if(retval){
            srcFile.delete();
            fout = new FileOutputStream(filePath);
            dout = new DataOutputStream( new BufferedOutputStream(fout));
            for(int i=0;i<lineCount;i++){
               // Every line is written with CRLF whatever the original ending was, encoded with
               // the platform default charset that FileReader used to decode it.
               dout.write(fileText[i].getBytes());
               dout.writeBytes("\r\n");
            }
          }
      }catch(FileNotFoundException ex){
         // Only a missing or unopenable file is rethrown; any other exception is swallowed and
         // reported as false.
         throw ex;
      }catch(Exception ex){
        retval=false;  
      }finally{
         try{
           if(reader != null){
              reader.close();
              reader = null;
           }
           if(dout!=null){
             dout.close();
             dout = null;
           }
           if(fout!=null){
             fout.close();
             fout = null;
           }
           srcFile = null;
           fileText = null;
         }catch(Exception ex1){
        };
      }	
      return retval;
    }

    /**
     * Matches, case-sensitively, every line containing name anywhere, comment lines included, and
     * assumes one separator character follows it: "path=/usr" with name "path" and prefix "/opt:"
     * becomes "path=/opt:/usr".
     */
    public static boolean prependToPropertyValue(String filePath, String name, String prefix) throws FileNotFoundException
    {
        boolean retval=false;
        FileOutputStream fout = null;
        DataOutputStream dout = null;
        File srcFile = null;
        BufferedReader reader=null;
        String[] fileText = new String[MAX_FILE_SIZE];
        try{
          srcFile = new File(filePath);
          reader = new BufferedReader(new FileReader(srcFile));
          String inline = null;
          String outline = null; 
          int lineCount = 0;
          while ((inline=reader.readLine()) != null) {
               // retval is set even when replaceLine returns the line unchanged, as on a comment
               // or a ".desc" line, so such a match still causes a rewrite.
               if(inline.indexOf(name)!=-1){
                 // If name ends the line, the start index passes the line's length and substring
                 // throws; the catch then returns false without touching the file.
                 String value = prefix+inline.substring(inline.indexOf(name)+name.length()+1);
                 outline = replaceLine(inline, name, value);
                 fileText[lineCount]=outline;
                 retval = true;
              }else{
                fileText[lineCount]=inline;
              }
              lineCount++;
          }
          if(retval){
            srcFile.delete();
            fout = new FileOutputStream(filePath);
            dout = new DataOutputStream( new BufferedOutputStream(fout));
            for(int i=0;i<lineCount;i++){
               dout.write(fileText[i].getBytes());
               dout.writeBytes("\r\n");
            }
          }
      }catch(FileNotFoundException ex){
         throw ex;
      }catch(Exception ex){
        ex.printStackTrace();
        retval=false;
      }finally{
         try{
           if(reader != null){
              reader.close();
              reader = null;
           }
           if(dout!=null){
             dout.close();
             dout = null;
           }
           if(fout!=null){
             fout.close();
             fout = null;
           }
           srcFile = null;
           fileText = null;
         }catch(Exception ex1){
        };
      }	
      return retval;
    }

    /**
     * Cuts the file down to the block from the first line containing beginMarker through the next
     * later line containing endMarker, both kept: lines x, Begin, a, End, y become Begin, a, End.
     * Returns false, file unchanged, unless both are found.
     */
    public static boolean retainMarkedText(String filePath, String beginMarker,String endMarker) throws FileNotFoundException
    {
        boolean retval=true;
        boolean beginOccured=false;
        boolean endOccured = false;
        FileOutputStream fout = null;
        DataOutputStream dout = null;
        File srcFile = null;
        BufferedReader reader=null;
        String[] fileText = new String[MAX_FILE_SIZE];
        try{
          srcFile = new File(filePath);
          reader = new BufferedReader(new FileReader(srcFile));
          String inline = null;
          String outline = null; 
          int lineCount = 0;
          while ((inline=reader.readLine()) != null) {
               if(inline.indexOf(beginMarker)!=-1){
                 beginOccured = true;
                 fileText[lineCount++]=(inline);
                 // readLine runs before the endOccured test, so one line after the end line is
                 // read and dropped; the outer loop then breaks, so nothing is lost from the
                 // block.
                 while((inline=reader.readLine())!=null&&!endOccured){
                    if(inline.indexOf(endMarker)!=-1){
                       endOccured=true;
                    }
                    fileText[lineCount++]=(inline);
                 }
              }
              if(beginOccured && endOccured){
                 break;
              }
          }
          if(beginOccured&&endOccured){ 
            srcFile.delete();
            fout = new FileOutputStream(filePath);
            dout = new DataOutputStream( new BufferedOutputStream(fout));
            for(int i=0;i<lineCount;i++){
               dout.write(fileText[i].getBytes());
               dout.writeBytes("\r\n");
            }
          }else{
            retval = false;
          }
      }catch(FileNotFoundException ex){
         throw ex;
      }catch(Exception ex){
        ex.printStackTrace();
        retval=false;
      }finally{
         try{
           reader.close();
           reader = null;
           dout.close();
           dout = null;
           fout.close();
           fout = null;
           srcFile = null;
           fileText = null;
         }catch(Exception ex1){
        };
      }	
      return retval;
    }

    /**
     * Sets the value attribute of each property element whose name matches propName ignoring case;
     * a value equal to the trimmed newValue apart from case counts as unchanged, and the file is
     * rewritten only if some value changed. A missing name attribute, or a missing value on a
     * match, throws and yields false.
     */
    public static boolean changeXMLPropertyEntry(String filePath, String propName, String newValue)
    {
      boolean result=false;
      FileInputStream is = null;
      FileOutputStream fout = null;
      DataOutputStream dout = null;
      File srcFile = null;
      try{
        is = new FileInputStream(filePath);
        DOMParser parser = new DOMParser();
        // external entities and DTDs are not resolved
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(new InputSource(is));
        Document doc = parser.getDocument();
        NodeList nodes = doc.getElementsByTagName("property");
        for (int j=0;j<nodes.getLength();j++){
           Element elem = (Element)nodes.item(j);
           String name = elem.getAttributeNode("name").getValue().trim();
           if(name!=null&&name.equalsIgnoreCase(propName)){
              String value = elem.getAttributeNode("value").getValue().trim();
              if(!newValue.trim().equalsIgnoreCase(value)){
                elem.setAttribute("value",newValue.trim());
                result=true;
                Log.log(null,"Property '"+propName+"' is set to '"+newValue+"' in file '"+filePath+"'.");
              }
           }
        }
        if(result){
          String xml = XMLUtil.getXMLStr(doc);
          // The input stream is closed before the delete because the file is still open for
          // reading.
          is.close();
          srcFile = new File(filePath);
          srcFile.delete();
          fout = new FileOutputStream(filePath);
          dout = new DataOutputStream(new BufferedOutputStream(fout));
          // writeBytes keeps only the low eight bits of each char, one byte per character.
          dout.writeBytes(xml);
          // The flush empties the buffer before the finally block closes fout ahead of dout.
          dout.flush();
        }
      }catch(Exception ex){
       result=false;
      }finally{
         try{
            if(is!=null){
              is.close();
            }
            if(fout!=null){
              fout.close();
            }
            if(dout!=null){
              dout.close();
            }
         }catch(Exception ex1){}
         srcFile = null;
         is = null;
         fout = null;
         dout = null;
      }	
      return result;
    }

    /**
      * the XML file is of the format:<propertylist>
      *  <property name=" "  value = " "/>
      *  <property value = <groups name="" value="" />
      * </propertylist>
      * @param filePath the file to edit.
      * @param propName the tagname to search for.
      * @param valueName the field within the tag whose value is to change
      * @param value the new value for the field
      */
    public static boolean changeXMLPropertyEntry(
                                                 String filePath, 
                                                 String propName, 
                                                 String valueName,
                                                 String value)
    {
      FileOutputStream fout = null;
      DataOutputStream dout = null;
      File srcFile = null;
      BufferedReader reader=null;
      String[] fileText = new String[MAX_FILE_SIZE];
      boolean retval = true;
      try{
         boolean propNameFound = false;
         boolean valueNameFound = false;
         boolean eof=false;
         srcFile = new File(filePath);
         reader = new BufferedReader(new FileReader(srcFile));
         String inline = null;
         String outline = null; 
         int lineCount = 0;
        // Works on raw text: after the first line containing propName, the first line from there
        // on containing valueName gets its quoted value replaced, and only that one occurrence is
        // changed.
        while(!eof){
          inline = reader.readLine();
          if(inline==null){
             eof = true;
             continue;
          }
          if(inline.indexOf(propName)!=-1){
            propNameFound=true;
            while(!valueNameFound&&!eof){
              if (inline.indexOf(valueName)!=-1){
                   valueNameFound=true;
                   //get value of this entry and set the new value
                   StringBuffer sb = new StringBuffer();
                   boolean valueBeginQuote = false;
                   boolean valueEndQuote = false;
                   // The loop copies from just past valueName through the second quote: with
                   // valueName "value", the line <groups name="g" value="old"/> gives sb ="old",
                   // and value="old" is replaced by " value="new" ". Missing quotes make charAt
                   // throw, returning false.
                   int index = inline.indexOf(valueName)+valueName.length();  
                   //value name is followed by quote followed by value followed by quote
                   while(!valueEndQuote){
                        if(inline.charAt(index)=='"'){
                           if(valueBeginQuote){
                              valueEndQuote = true;
                           }else{
                              valueBeginQuote = true;
                           }
                        }
                        sb.append(inline.charAt(index++)); 
                   }
                   Log.log(null,"*****FileUtil......changeXMLProperty().....value "+sb.toString());
                   //substitute new value for the original one
                   inline = substituteStr(inline,valueName+sb.toString(),
                                " "+valueName+"=\""+value+"\" ");
                   Log.log(null,"******FileUtil....substituted line....."+inline);
              } 
              // Stores each line from the propName line on; if valueName never follows, this
              // copies the rest of the file and the method returns false.
              fileText[lineCount++]=inline;
              inline = reader.readLine();
              if(inline==null){
                eof=true;
              }
            }
          }
          // Stores the line read when the inner loop was skipped, or the one read just after a
          // match; a null at end of file is not stored.
          if(inline!=null){
            fileText[lineCount++]=inline;
          }
        }
        Log.log(null,"*******line count "+lineCount);
        if(valueNameFound){
        srcFile.delete();
        fout = new FileOutputStream(filePath);
        dout = new DataOutputStream( new BufferedOutputStream(fout));
        for(int i=0;i<lineCount;i++){
           dout.write(fileText[i].getBytes());
           dout.writeBytes("\r\n");
        }
        }else{
          retval=false;
        }
      }catch(Exception ex){
        ex.printStackTrace();
        retval=false;
      }finally{
         try{
           reader.close();
           reader = null;
           dout.close();
           dout = null;
           fout.close();
           fout = null;
           srcFile = null;
           fileText = null;
         }catch(Exception ex1){
        };
      }	
      return retval;
    }

    //remove extra blank spaces
    public static String removeExtraSpaces(String src)
    {
      // Trims src and collapses each run of spaces to one: "   a    boy is here   " gives "a boy
      // is here". Tabs are kept; all-space input gives an empty string.
      boolean eol=false;
      int index =0;
      StringBuffer sb = new StringBuffer();
      String temp = src.trim();
      if(temp.length()>0){
        while(!eol){
           if(temp.charAt(index)==' '){
              sb.append(temp.charAt(index));
              index++;
              // Cannot run past the end, because the trimmed string never ends with a space.
              while(temp.charAt(index)==' '){
                index++;
              }
           }
           sb.append(temp.charAt(index++));
           if(index>=temp.length()){
              eol=true;
           } 
        }
      }
      return sb.toString();
    }

    /**
     * Replaces the first occurrence of pattern; pattern must occur, since indexOf's -1 makes
     * substring throw.
     */
    public static String substituteStr(String src, String pattern, String newValue)
    {
        StringBuffer result = new StringBuffer();
        result.append(src.substring(0,src.indexOf(pattern)));
        result.append(newValue);
        result.append(src.substring(src.indexOf(pattern)+pattern.length()));
        return result.toString();
    }

    /**
     * Rebuilds the line as pattern=value, dropping surrounding text, unless pattern is absent, the
     * trimmed line starts with '#', or pattern's first occurrence begins pattern.desc: pattern "a"
     * leaves "a.desc=x" alone.
     */
    public static String replaceLine(String src,String pattern,String value)
    {
        StringBuffer result = new StringBuffer();
        int startIndex =src.indexOf(pattern);
        //handling special case where pattern has name ".desc"
        if(!(startIndex==-1 || startIndex== src.indexOf(pattern+".desc") || src.trim().startsWith("#"))){
          result.append(pattern);
          result.append("=");
          result.append(value);
        }else{
          result.append(src);  
        }
        return result.toString();
	
    }
    /**
     * Runs removeExtraSpaces on a sample and retainMarkedText on a fixed path, logging each
     * result.
     */
    public static void main(String[] args)
    {
       try{
          String result = FileUtil.removeExtraSpaces("   a    boy is here   ");
         Log.log(null,"result string:"+result+":");
         boolean flag = FileUtil.retainMarkedText("/src/mainline/devproxy/prop/autoreg.properties",
                                                      "Begin common properties","End common properties");
         Log.log(null,"retainText returned "+flag);
       }catch(Exception ex){
         ex.printStackTrace();
       }
    }
}
