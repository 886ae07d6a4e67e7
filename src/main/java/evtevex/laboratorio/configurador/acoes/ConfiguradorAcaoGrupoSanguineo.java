/*
 * Modal dialog where the user picks which source fields carry blood group, Rh factor and DU, and
 * attaches a value conversion table to each one, edited in a Conversor dialog. Each of the three
 * rows keeps a combo selection plus an XML block (configGrupo, configFator, configDU) returned by
 * the Conversor. getXML joins them into one config document, and setXML reads that document back
 * by splitting each section into a field name and a conversion block. setCampos must run before
 * setXML, because setCampos empties the combos and resets every selection.
 */
package evtevex.laboratorio.configurador.acoes;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfiguradorAcaoGrupoSanguineo extends AbstractDialogoOKCancelar {
	/**
	 * Tag names shared with Conversor, so both classes write and read the same XML layout.
	 */
	public static final String TAG_CONVERSAO ="conversao";
	public static final String TAG_CONVERSOR = "conversor";
	public static final String TAG_CONFIG = "config";
	public static final String TAG_CAMPO="campo";
	public static final String TAG_CAMPO_GRUPO="campoGrupo";
	public static final String TAG_CAMPO_FATOR="campoFator";
	public static final String TAG_CAMPO_DU="campoDU";
	public static final String TAG_VALORES="valores";
	public static final String TAG_VALOR="valor";
	/**
	 * Always the first entry of every combo; it is saved like any field name, so reading the
	 * config back reselects it.
	 */
	public static final String CAMPO_NAO_UTILIZAR = "Não utilizar";
	
	private JComboBox comboCampoGrupo = new JComboBox();
	private JComboBox comboCampoFator = new JComboBox();
	private JComboBox comboCampoDU = new JComboBox();
	
	private JButton buttonGrupo = ComponenteFactory.novoJButton("Conversão", this);
	private JButton buttonFator = ComponenteFactory.novoJButton("Conversão", this);
	private JButton buttonDU = ComponenteFactory.novoJButton("Conversão", this);
	
	/**
	 * Conversion blocks as last accepted from Conversor or split out by setXML; while empty,
	 * getXML writes nothing after the field element.
	 */
	private String configGrupo="";
	private String configFator="";
	private String configDU="";
	
	private JLabel labelGrupo = new JLabel("Grupo:");
	private JLabel labelFator = new JLabel("Fator:");
	private JLabel labelDU = new JLabel("DU:");
	
	private ConfiguradorAcaoGrupoSanguineo(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
		ScreenUtil.requisitarFoco(comboCampoGrupo);
	}

	private ConfiguradorAcaoGrupoSanguineo(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
		ScreenUtil.requisitarFoco(comboCampoGrupo);
	}

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, since only those two parent
	 * types have constructors.
	 */
	public static ConfiguradorAcaoGrupoSanguineo novaInstancia(Window  pai) {
		if (pai instanceof Frame)
			return new ConfiguradorAcaoGrupoSanguineo ((Frame)pai, "Configurador de ação");
		else if (pai instanceof Dialog)
			return new ConfiguradorAcaoGrupoSanguineo ((Dialog)pai, "Configurador de ação");
		return null;
	}

	/**
	 * Builds a three-column grid: a header spanning all columns, then one row per attribute
	 * holding a label, a combo and a Conversão button; only the combo column has weightx 1, so
	 * extra width goes to the combos.
	 */
	private void montaTela() {
		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new GridBagLayout());
		
		Insets insetsEsquerda = new Insets(1, 1, 0, 0);
		Insets insetsDireita = new Insets(1, 0, 0, 1);
		
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.NONE;
		g.insets= insetsEsquerda;
		
		g.gridx=0;
		g.gridy=0;
		g.gridwidth=3;
		g.weightx=0.0;
		g.weighty=0.0;
		panelCentro.add(new JLabel("Selecione os campos e os valores para atualizar os dados do cadastro do paciente:"), g);
		
		//combo grupos
		g.gridy++;
		g.gridx=0;
		g.gridwidth=1;
		// setLabelFor together with the mnemonic lets Alt+G move focus to the group combo; the F
		// and D rows repeat the pattern.
		labelGrupo.setLabelFor(comboCampoGrupo);
		labelGrupo.setDisplayedMnemonic('G');
		panelCentro.add(labelGrupo, g);
		g.gridx++;
		g.weightx=1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		comboCampoGrupo.setPreferredSize(new Dimension(20, 20));
		comboCampoGrupo.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(comboCampoGrupo, g);
		
		
		g.gridx++;
		g.weightx=0.0;
		g.fill = GridBagConstraints.NONE;
		
		// The button takes the right-hand inset, so each following row switches back to the
		// left-hand inset before adding its label.
		g.insets=insetsDireita;
		buttonGrupo.setPreferredSize(new Dimension(100, 20));
		buttonGrupo.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(buttonGrupo, g);
		
		//combo fatores
		g.gridy++;
		g.gridx=0;
		g.insets=insetsEsquerda;
		labelFator.setLabelFor(comboCampoFator);
		labelFator.setDisplayedMnemonic('F');
		panelCentro.add(labelFator, g);
		g.gridx++;
		g.weightx=1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		comboCampoFator.setPreferredSize(new Dimension(20, 20));
		comboCampoFator.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(comboCampoFator, g);
		
		g.gridx++;
		g.weightx=0.0;
		g.fill = GridBagConstraints.NONE;
		
		g.insets=insetsDireita;
		buttonFator.setPreferredSize(new Dimension(100, 20));
		buttonFator.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(buttonFator, g);
		
		//DU
		g.gridy++;
		g.gridx=0;
		g.insets=insetsEsquerda;
		labelDU.setLabelFor(comboCampoDU);
		labelDU.setDisplayedMnemonic('D');
		panelCentro.add(labelDU, g);
		g.gridx++;
		g.weightx=1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		comboCampoDU.setPreferredSize(new Dimension(100, 20));
		comboCampoDU.setMaximumSize(new Dimension(100, 20));
		panelCentro.add(comboCampoDU, g);
		
		g.gridx++;
		g.weightx=0.0;
		g.fill = GridBagConstraints.NONE;
		
		g.insets=insetsDireita;
		buttonDU.setPreferredSize(new Dimension(100, 20));
		buttonDU.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(buttonDU, g);
		
		// Modal, so setVisible blocks the caller until the dialog closes.
		setModal(true);
		setResizable(false);
		setSize(new Dimension(530, 165));
		setLocationRelativeTo(getParent());
	}

	/**
	 * Rebuilds every combo with CAMPO_NAO_UTILIZAR at index 0, removing duplicates without regard
	 * to case. For {"Grupo", "GRUPO", "Rh"}, each combo ends up as Não utilizar, Grupo, Rh,
	 * keeping the first spelling. A null array leaves only the Não utilizar entry.
	 */
	public void setCampos(String[] campos) {
		comboCampoGrupo.removeAllItems();
		comboCampoFator.removeAllItems();
		comboCampoDU.removeAllItems();
		
		comboCampoGrupo.addItem(CAMPO_NAO_UTILIZAR);
		comboCampoFator.addItem(CAMPO_NAO_UTILIZAR);
		comboCampoDU.addItem(CAMPO_NAO_UTILIZAR);
		
		if (campos != null) {
			for (String s: campos) {
				// The search also compares against Não utilizar, so a field with that name, in any
				// case, is not added a second time.
				if (achaCampo(comboCampoGrupo, s) < 0)
					comboCampoGrupo.addItem(s);
				if (achaCampo(comboCampoFator, s) < 0)
					comboCampoFator.addItem(s);
				if (achaCampo(comboCampoDU, s) < 0)
					comboCampoDU.addItem(s);
			}
			comboCampoGrupo.setSelectedIndex(0);
			comboCampoFator.setSelectedIndex(0);
			comboCampoDU.setSelectedIndex(0);
		}
	}
	
	/**
	 * Linear, case-insensitive search that returns the first matching index or -1; null items are
	 * skipped.
	 */
	private int achaCampo(JComboBox combo, String campo) {
		for (int i=0;i<combo.getItemCount();i++) {
			if (combo.getItemAt(i) != null &&
				combo.getItemAt(i).toString().equalsIgnoreCase(campo))
				return i;
		}
			
		return -1;
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonGrupo) {
			configurarGrupo();
		}
		else if (e.getSource() == buttonDU) {
			configurarDU();
		}
		else if (e.getSource() == buttonFator) {
			configurarFator();
		}
		else
			super.actionPerformed(e);
	}


	/**
	 * Accepts every confirmation unconditionally; no combination of fields is rejected.
	 */
	public boolean acaoOk() {
		return true;
	}

	/**
	 * A fresh Conversor is built on each click, so its combo holds only the blank entry plus the
	 * Fator options (type 1). The stored block is loaded into it and replaced only when getOK is
	 * true, so cancelling keeps the previous config.
	 */
	private void configurarFator() {
		Conversor conversor = Conversor.novaInstancia(this);
		if (conversor != null) {
			conversor.setComboValorPorTipoDeCampo(1); //campo Fator
			conversor.setXML(configFator);
			conversor.setVisible(true);
			if (conversor.getOK())
				configFator = conversor.getXML();
			
		}
	}

	/**
	 * Same flow as configurarFator, with type 2, the DU options.
	 */
	private void configurarDU() {
		Conversor conversor = Conversor.novaInstancia(this);
		if (conversor != null) {
			conversor.setComboValorPorTipoDeCampo(2); //campo DU
			conversor.setXML(configDU);
			conversor.setVisible(true);
			if (conversor.getOK())
				configDU = conversor.getXML();
			
		}
	}

	/**
	 * Same flow again, with type 3, the blood group letters.
	 */
	private void configurarGrupo() {
		Conversor conversor = Conversor.novaInstancia(this);
		if (conversor != null) {
			conversor.setComboValorPorTipoDeCampo(3); //campo Grupo
			conversor.setXML(configGrupo);
			conversor.setVisible(true);
			if (conversor.getOK())
				configGrupo = conversor.getXML();
			
		}
	}

	/**
	 * Builds
	 * <config><campoGrupo><campo>field</campo>block</campoGrupo><campoFator>…</campoFator><campoDU>…</campoDU></config>.
	 * Here field is the selected combo text passed through StringUtil.preencheCData, and block is
	 * the stored conversion copied as is. Each combo must hold a selection, which setCampos
	 * ensures by adding Não utilizar.
	 */
	public String getXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(TAG_CONFIG).append(">");
		buf.append("<").append(TAG_CAMPO_GRUPO).append(">");
		buf.append("<").append(TAG_CAMPO).append(">").append(StringUtil.preencheCData(comboCampoGrupo.getSelectedItem().toString())).append("</").append(TAG_CAMPO).append(">");
		buf.append(configGrupo);
		buf.append("</").append(TAG_CAMPO_GRUPO).append(">");
		
		buf.append("<").append(TAG_CAMPO_FATOR).append(">");
		buf.append("<").append(TAG_CAMPO).append(">").append(StringUtil.preencheCData(comboCampoFator.getSelectedItem().toString())).append("</").append(TAG_CAMPO).append(">");
		buf.append(configFator);
		buf.append("</").append(TAG_CAMPO_FATOR).append(">");
		
		buf.append("<").append(TAG_CAMPO_DU).append(">");
		buf.append("<").append(TAG_CAMPO).append(">").append(StringUtil.preencheCData(comboCampoDU.getSelectedItem().toString())).append("</").append(TAG_CAMPO).append(">");
		buf.append(configDU);
		buf.append("</").append(TAG_CAMPO_DU).append(">");
		
		buf.append("</").append(TAG_CONFIG).append(">");
		
		return buf.toString();
	}

	/**
	 * Does nothing unless xml has a non-empty config element. For each section present, an
	 * existing field is reselected (matched without regard to case); otherwise the name is
	 * appended and selected, so a field absent from setCampos still shows. A missing section
	 * leaves that row unchanged.
	 */
	public void setXML(String xml) {
		if (!Funcoes.textoVazio(xml) && !Funcoes.textoVazio(StringUtil.getValor(xml, TAG_CONFIG))) {
			String tmp = "";
			
			if (!Funcoes.textoVazio(tmp = StringUtil.getValor(xml, TAG_CAMPO_GRUPO))) {
				String campo = StringUtil.getValor(tmp, TAG_CAMPO);
				int pos = achaCampo(comboCampoGrupo, campo);
				
				if (pos < 0) {
					comboCampoGrupo.addItem(campo);
					comboCampoGrupo.setSelectedItem(campo);
				}
				else
					comboCampoGrupo.setSelectedIndex(pos);
				
				// Dropping the leading campo element leaves only the conversion block, the same
				// text getXML appends after it.
				configGrupo = removeCampo(tmp);
			}
			if (!Funcoes.textoVazio(tmp = StringUtil.getValor(xml, TAG_CAMPO_FATOR))) {
				String campo = StringUtil.getValor(tmp, TAG_CAMPO);
				int pos = achaCampo(comboCampoFator, campo);
				
				if (pos < 0) {
					comboCampoFator.addItem(campo);
					comboCampoFator.setSelectedItem(campo);
				}
				else
					comboCampoFator.setSelectedIndex(pos);
				configFator = removeCampo(tmp);
			}
			if (!Funcoes.textoVazio(tmp = StringUtil.getValor(xml, TAG_CAMPO_DU))) {
				String campo = StringUtil.getValor(tmp, TAG_CAMPO);
				int pos = achaCampo(comboCampoDU, campo);
				
				if (pos < 0) {
					comboCampoDU.addItem(campo);
					comboCampoDU.setSelectedItem(campo);
				}
				else
					comboCampoDU.setSelectedIndex(pos);
				
				configDU = removeCampo(tmp);
			}
		}
	}

	/**
	 * Returns the section content that follows its field element, that is, the conversion config
	 * as getXML appended it.
	 */
	private String removeCampo(String secao) {
		String fim = "</" + TAG_CAMPO + ">";
		int pos = secao.indexOf(fim);
		return pos < 0 ? secao : secao.substring(pos + fim.length());
	}
}
