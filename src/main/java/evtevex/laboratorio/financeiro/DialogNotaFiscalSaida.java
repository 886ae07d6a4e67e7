/*
 * Dialog whose close button does nothing by itself and instead calls fechar on the linked
 * NotaFiscalSaida, so setNotaFiscalSaida must be called before the user can close the window.
 */
package evtevex.laboratorio.financeiro;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class DialogNotaFiscalSaida extends JDialog {

    NotaFiscalSaida notaSaida=null;

    public DialogNotaFiscalSaida(Window pai, String titulo) {
        super(pai, titulo);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                notaSaida.fechar();
            }
        });
    }

    public void setNotaFiscalSaida(NotaFiscalSaida notaSaida){
        this.notaSaida=notaSaida;
    }
    
    public NotaFiscalSaida getNotaFiscalSaida(){
        return notaSaida;
    }
}
