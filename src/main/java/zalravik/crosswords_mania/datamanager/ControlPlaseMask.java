/*
 * Saves, loads and deletes HashMaps of skanword masks, keyed by string, as files in the app cache
 * directory using Java object serialization. Reading and deleting build the name c<number>.txt,
 * while writing takes the name without the extension. A map written under "c" plus a number is
 * therefore the one that reading or deleting by that number finds.
 */
package zalravik.crosswords_mania.datamanager;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Класс реализующий считываение и запись файлов в кеш
 *
 */
public class ControlPlaseMask {
//считываем файл c<номер>.txt из папки кешей в виде HashMap
    public static HashMap<String, UserUpdatesManager.UserUpdateData.SkanwordMask> ReadFile(int numberFile) {
       FileInputStream fis = null;
       try {
           // A missing file, an unknown class or an I/O error is printed and makes the method
           // return null, so a caller has to treat null as "nothing cached".
           File file = new File(SmappsScanwords.cacheDir.getPath() + "/c" + numberFile + ".txt");
           fis = new FileInputStream(file);
           ObjectInputStream ois = new ObjectInputStream(fis);
           HashMap<String, UserUpdatesManager.UserUpdateData.SkanwordMask> masks = ( HashMap<String, UserUpdatesManager.UserUpdateData.SkanwordMask>) ois.readObject();
           ois.close();
           Log.d("ControlPlaseMask","Файл прочитан");
           return masks;
       }  catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (ClassNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       } finally {
           // The finally block still closes the file stream when building the object stream fails,
           // before ois exists to close it.
           if (fis != null)
               try { fis.close(); } catch (IOException ignored) { }
       }


        return null; }

//запишем HashMap в файл с переданным именем в папке кешей
    public static void WriteFile(HashMap<String, UserUpdatesManager.UserUpdateData.SkanwordMask>  masks,String fileName) {
FileOutputStream fos = null;
// Only ".txt" is appended to fileName, with no "c" prefix.
try { File file = new File(SmappsScanwords.cacheDir.getPath() +"/" + fileName+ ".txt");
            fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(masks);
            // Flushing before close pushes the buffered serialized bytes to the file. Errors are
            // only printed, and the caller gets no signal.
            oos.flush();
            oos.close();
            Log.d("ControlPlaseMask","Файл записан");
       } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try { fos.close(); } catch (IOException ignored) { }
        }

    }


//удаляем файл c<номер>.txt из папки кешей
    public boolean DelFile(int number) {

        // Uses the same path rule as ReadFile. delete returns false when the file is missing or
        // cannot be removed.
        File file =new File(SmappsScanwords.cacheDir.getPath() +"/c" + number+ ".txt");
     //удаляем файл

return file.delete(); }



}
