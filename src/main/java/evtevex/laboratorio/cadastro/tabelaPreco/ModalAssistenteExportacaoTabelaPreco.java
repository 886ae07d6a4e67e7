/*
 * Wraps the export wizard panel in a modal, non-resizable dialog, where the panel fills the whole
 * content area. The first constructor stores the table flag, branch and price table before calling
 * jbInit, because jbInit hands those fields to AssistenteExportacaoTabelaPreco.novaInstancia. Any
 * exception during that setup is shown through ErrorLogger instead of being thrown.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ModalAssistenteExportacaoTabelaPreco extends JDialog implements DisposeListener {
    private boolean isTabelaCBHPM = false;
    private String filial;
    private String tabelaPreco;
    private AssistenteExportacaoTabelaPreco assistente;

    /**
     * The owner must be a Frame or null, because it is cast before the superclass call. Anything
     * else throws ClassCastException.
     */
    public ModalAssistenteExportacaoTabelaPreco(Object owner, boolean isTabelaCBHPM, String filial, String tabelaPreco){
        super((Frame)owner, true);
        setResizable(false);
        this.isTabelaCBHPM = isTabelaCBHPM;
        this.filial = filial;
        this.tabelaPreco = tabelaPreco;
        try {
            jbInit();
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                                       "ModalAssistenteExportacaoTabelaPreco");
        }
    }
    
    public ModalAssistenteExportacaoTabelaPreco(JFrame owner, String codigoExameBarra,
                                                String nomeExameBarra,
                                                String perguntasFilial) {
        super(owner, true);
        // When the owner is the main Laboratorio window, this dialog registers itself as one of
        // that window's dispose listeners.
        if (owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        setResizable(false);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                                       "ModalAssistenteExportacaoTabelaPreco");
        }
    }

    public void jbInit() throws Exception {
        this.getContentPane().setLayout(new BorderLayout());
        assistente = AssistenteExportacaoTabelaPreco.novaInstancia(this, isTabelaCBHPM, filial, tabelaPreco);
        this.getContentPane().add(assistente, BorderLayout.CENTER);
        this.setTitle("");
        this.setModal(true);
        this.setSize(new Dimension(640, 620));
        // Positioning happens after setSize, so the full 640x620 window is placed relative to the
        // owner.
        this.setLocationRelativeTo(this.getParent());
    }
}
