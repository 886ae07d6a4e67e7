/*
 * Wraps an ExameMatCol panel in a modal, fixed-size dialog for collected material, passing exam
 * data in and reading results back out. Each setter and getter forwards to the panel, so the panel
 * holds the model data, tags and OK state, and only the editing flag is also kept here. Both
 * constructors store the exam code, name and filial questions before calling jbInit, which reads
 * them to build the panel.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

class MaterialColetado extends JDialog implements DisposeListener {

    private ExameMatCol materialColetado;
    private DadosModelo dados;
    private String nomeExameBarra = "";
    private String codigoExameBarra = "";
    private boolean editando = false;
    private String perguntasFilial = "";

    public MaterialColetado(JDialog owner, String codigoExameBarra, String nomeExameBarra, String perguntasFilial) {
	super(owner, true);
	this.codigoExameBarra = codigoExameBarra;
	this.nomeExameBarra = nomeExameBarra;
	this.perguntasFilial = perguntasFilial;
	setResizable(false);

	try {
	    jbInit();
	} catch (Exception ex) {
	    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame");
	}
    }

    public MaterialColetado(JFrame owner, String codigoExameBarra, String nomeExameBarra, String perguntasFilial) {
	super(owner, true);
	// Only a Laboratorio owner gets this dialog registered as a dispose listener, and the JDialog
	// constructor registers nothing.
	if(owner instanceof Laboratorio) ((Laboratorio) owner).addDisposeListener(this);
	this.codigoExameBarra = codigoExameBarra;
	this.nomeExameBarra = nomeExameBarra;
	this.perguntasFilial = perguntasFilial;
	setResizable(false);

	try {
	    jbInit();
	} catch (Exception ex) {
	    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame");
	}
    }

    /**
     * Every forwarding method below uses the panel created here, so they rely on jbInit having
     * finished without an error.
     */
    public void jbInit() throws Exception {
	getContentPane().setLayout(new BorderLayout());
	materialColetado = new ExameMatCol(this, codigoExameBarra, nomeExameBarra);

	materialColetado.setPerguntasFilial(perguntasFilial);
	getContentPane().add(materialColetado, BorderLayout.CENTER);

	setTitle("Material Coletado");
	setModal(true);
	setSize(new Dimension(940, 620));
	setLocationRelativeTo(getParent());
    }

    public void setIdade(int idadeIni, int idadeFim, String tipoIdadeIni, String tipoIdadeFim) {
	materialColetado.setIdade(idadeIni, idadeFim, tipoIdadeIni, tipoIdadeFim);
    }

    public void setDadosModelo(DadosModelo dados) {
	this.dados = dados;
	materialColetado.setDadosModelo(this.dados);
    }

    public void setEditando(boolean edit){
	editando = edit;
	materialColetado.setEditando(edit);
    }

    public boolean getEditando(){
	return editando;
    }

    public boolean isOK() {
	return materialColetado.isOK();
    }

    /**
     * Reads the data back from the panel, not from the dados field.
     */
    public DadosModelo getDadosModelo() {
	return materialColetado.getDadosModelo();
    }

    public String getTags() {
	return materialColetado.getTags();
    }

    /**
     * Keeps the NOME of each TAG_RESULTADO inside LISTA_TAGS_RESULTADO, skips those whose EXCLUIDA
     * value parses as true, and passes the rest to the panel joined by semicolons. A missing
     * EXCLUIDA counts as false: for tag A with no EXCLUIDA and tag B with EXCLUIDA true, the panel
     * gets "A". Empty input leaves the panel's tags unchanged.
     */
    public void setTags(String xmlTags) {
	if (!Funcoes.textoVazio(xmlTags)) {
	    String listaTags = StringUtil.getValor(xmlTags, "LISTA_TAGS_RESULTADO"), tags[] = StringUtil.getValores(listaTags, "TAG_RESULTADO");
	    boolean excluida;
	    ArrayList<String> listaNova = new ArrayList<String>();
	    for (String tag : tags) {
		excluida = !Funcoes.textoVazio(StringUtil.getValor(tag, "EXCLUIDA")) ? Boolean.parseBoolean(StringUtil.getValor(tag,
			"EXCLUIDA"))
			: Boolean.FALSE;
		if (!excluida) {
		    listaNova.add(StringUtil.getValor(tag, "NOME"));
		}
	    }
	    String tag = StringUtil.implode(listaNova, ";");
	    materialColetado.setTags(tag);
	}
    }

}
