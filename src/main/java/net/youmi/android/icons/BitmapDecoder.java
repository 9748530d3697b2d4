/*
 * Turns a string into bytes through StringByteDecoder, then parses them with BitmapFactory,
 * yielding null when input, decoding or parsing fails.
 */
package net.youmi.android.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import net.youmi.android.common.codec.StringByteDecoder;

/**
 * Decodes a string-encoded image into a Bitmap; returns null on any failure.
 * */
public class BitmapDecoder {
   
   public static Bitmap decodeBitmap(String str)
   {
      Bitmap bitmap= null;
      // Catching Throwable also absorbs errors such as OutOfMemoryError, so callers only ever see
      // null.
      try 
      {
         if(str!=null)
         {
            byte[] data= StringByteDecoder.decode(str);
            
            if(data!=null)
            {
               // BitmapFactory returns null for bytes it cannot recognize as an image.
               bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
            }
         }
      } catch (Throwable e) 
      {
      }
      
      return bitmap;
   }
}
