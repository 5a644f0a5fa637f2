/*
 * Wraps the private "preData" preferences file: each setter writes one value and commits it
 * synchronously, while the two int getters take their key from the caller, which must be "index"
 * or "size" to read what the setters wrote.
 */
package com.bellera.dpkat2020;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class index_prf {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    index_prf(Context context){
        preferences = context.getSharedPreferences("preData", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public void setIndex(int index){
        editor.putInt("index",index);
        editor.commit();
    }
    public void setSongSize(int size){
        editor.putInt("size",size);
        editor.commit();
    }

    public int getIndex(String Key){
        return preferences.getInt(Key, 1);
    }

    public int getSongsSize(String Key){
        return preferences.getInt(Key, 1);
    }

    public void addToFav(Set<String> list){
        editor.putStringSet("fav",list);
        editor.commit();
    }
    public Set<String> getFavItem(){
        // Null when no favourite set was ever stored.
        return preferences.getStringSet("fav",null);
    }
}
