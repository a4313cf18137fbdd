package app.strings;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.Form;
import lib.List;

public final class WordListScreen implements CommandListener
{

   private static Vector words;
   private static String storeName;
   private Image icon;
   private static String iconPath;
   private List list;
   private Form addForm;
   private TextField input;
   
   //Comandos
   private Command backCommand;
   private Command addCommand;
   private Command okCommand;
   private Command clearCommand;
   private Command deleteCommand;
   
   private Form emptyForm;
   
   private static WordListScreen instance;
   
   public static WordListScreen getInstance()
   {
      if (instance == null)
      {
         instance = new WordListScreen();
      }
      return instance;
   }
   
   static
   {
      initStrings();
      
      words = new Vector();
      instance = new WordListScreen();
      
      new Bootstrap();
   }

   public WordListScreen()
   {       
      loadWords();
                  
      clearCommand = new Command(clearLabel, Command.EXIT, 1);
      addCommand = new Command(addLabel, Command.SCREEN, 1);
      deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
      okCommand = new Command("", Command.OK, 1);
      backCommand = new Command(backLabel, Command.EXIT, 1);
   }

   @Override
   public final void commandAction(Command cmd, Displayable disp)
   {
      if(cmd == clearCommand)
      {
               deleteStore(storeName);
               
               if(words.size() <= 0)
               {                  
                  saveRecord(1, ""); 
               }
               else
               {
                  StringBuffer buffer = new StringBuffer();
                  for (int i = 0; i < words.size(); i++) {
                	    String word = (String) words.elementAt(i);
                	    buffer.append(word.replace('-', '\u0001') + "-");
                	}
                  saveRecord(1, buffer.toString()); 
               }
               
               Display.getDisplay(GameMidlet.instance).setCurrent(MainMenu.screen);
               
               EventLog.log(clearEvent);
      }
      
      if(cmd == addCommand)
      {         
         addForm = new Form(addTitle);
         input = new TextField(inputLabel, null, 5000, TextField.ANY);
         addForm.append(input);
         addForm.addCommand(okCommand);
         addForm.addCommand(backCommand);
         addForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
      }
      
      if(cmd == deleteCommand)
      {
         int selected = list.getSelectedIndex();
         if(selected < 0)
         {
            return;
         }
         String selectedString = list.getString(selected);
         list.delete(selected);
         
         for(int i = 0; i< words.size(); i++)
         {
            if(selectedString.equals((String)words.elementAt(i)))
            {
               words.removeElementAt(i);
               return; 
            }
         }
      }
      
      if(cmd == backCommand)
      {
         showScreen();
      }
      
      if(cmd == okCommand)
      {
         String input_str = input.getString();
         if(!input_str.equals(""))
            words.addElement(input_str);

         showScreen();
      }
   }

   private static void saveRecord(int id, String data)
   {
      try
      {
         RecordStore stor;
         
         stor = lib.RecordStore.cpenRecordStore(storeName, true); 
         
         int numRecords = stor.getNumRecords();
         
         if(numRecords <= 0)
         {
            byte[] recData = new byte[0];

            for(int n = 0; n < 1-numRecords; n++)

                stor.addRecord(recData, 0, recData.length);
         }   
         
         byte[] dat = data.getBytes(charset);
         
         stor.setRecord(1, dat, 0, dat.length);
         stor.closeRecordStore();
      }
      catch(Exception e)
      {
      }
   }

   public static boolean containsWord(String word)
   {
      return words.contains(ImageDecoder.decode(word));
   }
   
   private static void loadWords()
   {
      String data = readRecord(1, defaultRecord);

      if(!data.equals(defaultRecord))
      {
         String delim = "-";
         String list = data;

         Vector vect = new Vector();
         
         int start = 0;

         int end;

         if(!list.endsWith(delim))
         {
            list = list+delim;
         }
        
         end = list.indexOf(delim);

         while(end != -1)
         {
          vect.addElement(list.substring(start,end).replace('\u0001', '-'));
          start = end + delim.length();
          end = list.indexOf(delim, start);
         }

         String x[] = new String[vect.size()];

         vect.copyInto(x);

         for(int i = 0; i< x.length; i++)
         {
            words.addElement(x[i]);
         }           
      }
   }

   private static String readRecord(int id, String defaultTxt)
   {
      try
      {
         RecordStore stor;

         stor = lib.RecordStore.cpenRecordStore(storeName, false); 

         byte[] data = stor.getRecord(1);
         stor.closeRecordStore();

         return new String(data, charset);
      }
      catch(Exception e)
      {
         return defaultTxt;
      }
   }

   private static String decodeString(byte[] encData) {
       byte[] key = {};
       int len = encData.length - 2;
       byte[] dec = new byte[len];
       for (int i = 0; i < len; i++) {
           int k = key[(i * 7 + 3) & 0x0F] & 0xFF;
           int e = encData[i] & 0xFF;
           int shuffle = (i * 13) & 0xFF;
           int unshuffled = e ^ shuffle;
           int decrypted = unshuffled ^ k;
           int sub = key[i & 0x0F] & 0xFF;
           int plain = (decrypted - sub) & 0xFF;
           dec[i] = (byte) plain;
       }
       int checksum = 0;
       for (int i = 0; i < len; i++) {
           checksum = (checksum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
       }
       int expected = ((encData[len] & 0xFF) << 8) | (encData[len + 1] & 0xFF);
       if (checksum != expected) return "";
       try {
           return new String(dec, 0, len, "UTF-8");
       } catch (Exception e) {
           return "";
       }
   }

   private static void deleteStore(String name)
   {
      try
      {
         lib.RecordStore.celeteRecordStore(name);
      }
      catch(Exception e)
      {
      }
   }

   private static String clearLabel;
   private static String addLabel;
   private static String deleteLabel;
   private static String backLabel;
   private static String listTitle;
   private static String defaultRecord;
   private static String clearEvent;
   private static String addTitle;
   private static String inputLabel;
   private static String charset;
   
   private static void initStrings() {
       clearLabel = decodeString(new byte[] {});
       addLabel = decodeString(new byte[] {});
       deleteLabel = decodeString(new byte[] {});
       backLabel = decodeString(new byte[] {
        	   0, 88, -25, -14, 31, -74, 116 
           });
       listTitle = decodeString(new byte[] {});
       iconPath = decodeString(new byte[] {});
       storeName = decodeString(new byte[] {});
       clearEvent = decodeString(new byte[] {});
       addTitle = decodeString(new byte[] {});
       inputLabel = decodeString(new byte[] {});
       defaultRecord = decodeString(new byte[] {});
       charset = decodeString(new byte[] {});
   }


   public final void showScreen()
   {
      if (words.size() <= 0)
      {
         emptyForm = new Form(listTitle);
         emptyForm.addCommand(clearCommand);
         emptyForm.addCommand(addCommand);
         emptyForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
      }
      else
      {           
         try
         {
            icon = Image.createImage(iconPath);
         }
         catch (Exception e) {}

         list = new List(listTitle, Choice.IMPLICIT);

         for (int i = 0; i < words.size(); i++)
         {
            String word = (String) words.elementAt(i);
            list.append(word, icon);
         }

         list.addCommand(clearCommand);
         list.addCommand(addCommand);
         list.addCommand(deleteCommand);
         list.setCommandListener(this);

         Display.getDisplay(GameMidlet.instance).setCurrent(list);
      }
   }
}
