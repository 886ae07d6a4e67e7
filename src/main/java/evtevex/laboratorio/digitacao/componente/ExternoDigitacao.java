/*
 * Displays a value supplied from outside through setValor, in a read-only, non-focusable,
 * borderless text field, and keeps its settings on an Externo owner. Getters delegate to that
 * owner and fall back to empty or false defaults when none is set. Listener registration does
 * nothing, so changes here notify no one.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Externo;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.DocumentoLimite;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

public class ExternoDigitacao extends JTextField implements ComponenteResultado {
	
	private Externo dono;
	
	public ExternoDigitacao() {
		super();
		setFocusable(false);
		setEditable(false);
		setBorder(null);
		// Text is held in a DocumentoLimite bound to this field.
		setDocument(new DocumentoLimite(this));
	}
	
	public String getCampoExterno() {
		return (dono == null ? "" : dono.getCampoExterno());
	}
	
	public boolean digitavel() {
		return false;
	}

	public void setDono(Componente dono) {
		// Owners of any other type are ignored, and the previous owner is kept.
		if (dono instanceof Externo)
			this.dono = (Externo) dono;	
	}

	public String getStringValor() {
		return getText();
	}

	public boolean imprimir() {
		return (dono != null ? dono.getImprimir() : false);
	}

	public boolean vazio() {
		// Text that is empty or made only of spaces, pipes, commas, dots, colons and slashes
		// counts as empty, and getValor then returns null.
		return getStringValor().matches("[ |,|.|:|/]*");
	}

	public boolean removerVazio() {
		return (dono == null ? false : dono.getRemoverVazio());
	}

	public void setRemoverVazio(boolean valor) {
		if (dono != null)
			dono.setRemoverVazio(valor);
	}

	public boolean salvarParcialmente() {
		// Always allows partial saving, whatever the current text.
		return true;
	}

	public List<String> getLigacoes() {
		// Returns a fresh empty list when there is no owner, so additions to it are not kept
		// anywhere.
		return (dono == null ? new ArrayList<String>() : dono.getLigacoes());
	}

	public int getAlinhamentoHorizontal() {
		return this.getHorizontalAlignment();
	}

	public void setAlinhamentoHorizontal(int align) {
		this.setHorizontalAlignment(align);		
	}

	public Componente getDono() {
		return dono;
	}

	public Rectangle getDimensoes() {
		return (dono == null ? new Rectangle() : dono.getDimensoes());
	}

	public String getNome() {
		return (dono == null ? "" : dono.getNome());
	}

	public void setDimensoes(Rectangle rec) {
		if (this.dono != null)
			this.dono.setDimensoes(rec);

		setBounds(rec);
	}

	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	public Object getValor() {
		return (vazio() ? null : StringUtil.getValorString(getText()));
	}

	public boolean resultadoAnterior() {
		return (dono == null ? false : dono.getResultadoAnterior());
	}

	public void setValor(Object valor) {
		// A null value leaves the current text unchanged; limpar is the way to clear it.
		if (valor != null)
			setText(valor.toString());
	}

	public void limpar() {
		// Clearing notifies no listeners.
		setText("");
	}

	public void carregarValorPadrao() {
	}

	public void setProcessarPerdaDeFoco(boolean flag) {		
	}

	public void addCampoListener(CampoListener obj) {
	}

	public void removeCampoListener(CampoListener obj) {
	}

	public void addMensagemListener(MensagemListener l) {		
	}

	public void removeMensagemListener(MensagemListener l) {		
	}
	
	public void setComponentesFoco(List<Component> l) {
	}
	
	public String getCampoDeImportacao() {
		// Returns an empty string when there is no owner.
		return (dono != null ? dono.getCampoImportacao().campoImportacao : "");
	}
	
	public boolean isRelacionavelComCampoDeImportacao() {
		return (dono != null ? dono.isRelacionavelComCampoDeImportacao() : false);
	}
	
	public String getValorOriginal() {
		return getStringValor();
	}
	
	public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
		if (dono != null) 
			return dono.getMapCamposImportacao();
		// Returns null, not an empty map, when there is no owner.
		return null;
	}
	
}
