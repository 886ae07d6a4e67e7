/*
 * Rewrites a text file in place, without its line feeds and with one space dropped after each
 * character that is followed by one. The constructor does all the work; main only prints the class
 * path.
 */
package evtevex.testes;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;

public class ArrumarArquivo {

    public ArrumarArquivo (String file){
        try{
        InputStream input = new FileInputStream(new File(file));
        StringBuilder str = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte buffer[]= new byte[1024];
        int size = input.read(buffer);
        while(size > -1){
            bytes.write(buffer,0,size);
            size = input.read(buffer);
        }
        input.close();
        // The bytes are decoded here, and re-encoded on writing, with the platform default
        // charset.
        char teste[] = new String(bytes.toByteArray()).toCharArray();
        str.setLength(0);
        // Remove as quebras de linha e pula o caractere seguinte quando ele é um espaço
        for (size = 0; size < teste.length ; size++){
            if (teste[size] != '\n')
                str.append(teste[size]);
            if (size < (teste.length - 1) && teste[size+1] == ' ')
                size++;
        }
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        out.write(str.toString());
        out.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        Properties p = System.getProperties();
        File f = new File (p.getProperty("java.class.path"));
        System.out.println(f.getPath());
    }

}
