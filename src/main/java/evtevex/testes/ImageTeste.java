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
        // DISPOSE_ON_CLOSE releases this dialog when it is closed, letting the JVM end.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

}
