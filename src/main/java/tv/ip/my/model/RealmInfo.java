/*
 * Holds the data of one realm entry and derives three results from its raw fields: an id suffix, a
 * provider list and a decoded bitmap.
 */
package tv.ip.my.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;

public final class RealmInfo {

    public String id;
    public String name;
    public String group;
    public String description;
    public String url;
    public String idSuffix;
    public String imageData;
    public ArrayList tags;
    public boolean enabled;
    public ArrayList sourceNames;

    /**
     * Returns an empty string for a null or empty idSuffix; otherwise returns a dash plus the
     * suffix, e.g. "eu" gives "-eu".
     */
    public String getSuffix() {

        String suffix = "";

        if( null == this.idSuffix ) {

            return "";
        }

        if( !this.idSuffix.isEmpty() ) {

            suffix = '-' + this.idSuffix;
        }

        return suffix;
    }

    /**
     * Maps each source name to the Provider whose value matches it ignoring case, and uses IPTV
     * for null or unknown names, so ["Google", "x"] gives [GOOGLE, IPTV]. A null or empty list
     * gives the single entry [IPTV].
     */
    public ArrayList getProviders() {

        ArrayList value = new ArrayList<Provider>();
        Provider selected = Provider.IPTV;

        if(
            null == this.sourceNames
            || this.sourceNames.isEmpty()
        ) {
            value.add( selected );
            return value;
        }

        for( String s : (ArrayList<String>) this.sourceNames ) {

            selected = Provider.IPTV;

            if( null != s ) {

                for( Provider p : Provider.values() ) {

                    if( p.value.equalsIgnoreCase( s ) ) {

                        selected = p;
                        break;
                    }
                }
            }

            value.add( selected );
        }

        return value;
    }

    /**
     * Decodes base64 data into a bitmap. Returns null when the data is missing, when decoding
     * throws, or when BitmapFactory cannot read the bytes as an image.
     */
    public Bitmap decodeImage() {

        Bitmap bmp = null;
        byte[] data;

        if(
            null == this.imageData
            || this.imageData.isEmpty()
        ) {

            return null;
        }

        try {

            data = Base64.decode( this.imageData, Base64.DEFAULT );
            bmp = BitmapFactory.decodeByteArray( data, 0, data.length );

        }
        catch( Exception e ) {
            // Invalid image data yields no bitmap
        }

        return bmp;
    }
}
