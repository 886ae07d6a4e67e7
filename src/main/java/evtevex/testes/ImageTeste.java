package evtevex.testes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;

public class ImageTeste extends JDialog
{

    public static void main(String[] args)
    {
        new ImageTeste().setVisible(true);
    }
    
    public ImageTeste()
    {
        super();
        
        setLayout(new BorderLayout());
        add(new Painel(), BorderLayout.CENTER);
        setSize(new Dimension(512, 512));
        // EXIT_ON_CLOSE ends the JVM when this dialog is closed.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

}
