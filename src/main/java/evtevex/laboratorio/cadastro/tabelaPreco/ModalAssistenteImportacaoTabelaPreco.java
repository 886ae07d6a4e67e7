/*
 * Wraps the import wizard panel in a modal, non-resizable 640x620 dialog and gives the caller its
 * result. The fields are set before jbInit so the wizard is created with them, and setup errors
 * are reported through ErrorLogger instead of being thrown. After the modal dialog returns,
 * callers read getOK and getExamesAtualizados. Both depend on the wizard created in jbInit.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ModalAssistenteImportacaoTabelaPreco extends JDialog implements DisposeListener {
    private boolean isTabelaCBHPM = false;
    private String filial;
    private String tabelaPreco;
    private AssistenteImportacaoTabelaPreco assistente;

    /**
     * The owner is cast to Frame before the superclass call, so it must be a Frame or null.
     */
    public ModalAssistenteImportacaoTabelaPreco(Object owner, boolean isTabelaCBHPM, String filial, String tabelaPreco){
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
                                       "ModalAssistenteImportacaoTabelaPreco");
        }
    }

    /**
     * Registers with a Laboratorio owner as a dispose listener before the wizard is built.
     */
    public ModalAssistenteImportacaoTabelaPreco(JFrame owner, String codigoExameBarra,
                                                String nomeExameBarra,
                                                String perguntasFilial) {
        super(owner, true);
        if (owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        setResizable(false);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                                       "ModalAssistenteImportacaoTabelaPreco");
        }
    }

    //Component initialization
    public void jbInit() throws Exception {
        this.getContentPane().setLayout(new BorderLayout());
        assistente = AssistenteImportacaoTabelaPreco.novaInstancia(this, isTabelaCBHPM, filial, tabelaPreco);
        this.getContentPane().add(assistente, BorderLayout.CENTER);
        this.setTitle("");
        this.setModal(true);
        this.setSize(new Dimension(640, 620));
        this.setLocationRelativeTo(this.getParent());
    }
    
    /**
     * Treats the wizard panel being hidden as success: it returns true when the panel is not
     * visible and false while it is still showing.
     */
    public boolean getOK() {
        return(!assistente.isVisible());
    }
    
    /**
     * Passes through the wizard's list of updated exams. It throws NullPointerException if jbInit
     * failed before the wizard was assigned.
     */
    @SuppressWarnings("unchecked")
    public List<TabelaPrecoExame> getExamesAtualizados() {
        return(assistente.getExamesAtualizados());
    }
}
