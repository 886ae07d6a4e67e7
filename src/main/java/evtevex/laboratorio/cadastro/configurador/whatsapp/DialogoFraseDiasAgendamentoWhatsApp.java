/*
 * Dialog that collects a list of scheduling days, each paired with a WhatsApp message template
 * held as JSON text. The template is picked through ConfiguradorModeloWhatsApp and kept in
 * jsonTemplate, while days typed in textDias become rows of a two-value table model. Every add,
 * and the final OK, writes that single template into every row, so all days end up sharing one
 * template. Callers load rows with setDias, show the dialog, then read the result back with
 * getDias and getJsonTemplate.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.TemplateDTO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class DialogoFraseDiasAgendamentoWhatsApp extends AbstractDialogoOKCancelar {

	private TTextField textDias = new TTextField(3, TTextField.INTEIRO);
	/**
	 * Read-only marker field: it only ever shows MENSAGEM_CONFIGURADA once a template exists, and
	 * adicionarDia checks this text rather than jsonTemplate itself.
	 */
	private TTextField textModelo = new TTextField(3000);
	private JButton buttonModelo = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na mensagem");
	private JButton buttonAdicionar = ComponenteFactory.novoJButton("OK", this);
	/**
	 * Each row holds the day as text at COLUNA_DIA and the template JSON at COLUNA_MODELO.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Dias"});
	private JTable table = new JTable(modelo);

	private static final String MENSAGEM_CONFIGURADA = "Mensagem configurada!";
	private static final int COLUNA_DIA = 0;
	private static final int COLUNA_MODELO = 1;
	private transient MensagemWhatsAppDTO mensagemDTO;
	/**
	 * Current template JSON, set only through setMensagemAvisoDias; null until a template is
	 * configured or after a null template is applied.
	 */
	private String jsonTemplate;
	/**
	 * -1 means a new day is being added; any other value is the index of the row being edited, and
	 * limparCampos resets it to -1.
	 */
	private int linhaAlterando = -1;

	public DialogoFraseDiasAgendamentoWhatsApp(Dialog pai, String titulo, MensagemWhatsAppDTO mensagemDTO) {
		super(pai, titulo);
		setMensagemDTO(mensagemDTO);
		montaTela(pai);
	}
	
	public DialogoFraseDiasAgendamentoWhatsApp(Frame pai, String titulo, MensagemWhatsAppDTO mensagemDTO) {
		super(pai, titulo);
		setMensagemDTO(mensagemDTO);
		montaTela(pai);
	}
	/**
	 * pai must be a Frame or a Dialog, because any other non-null type fails the Dialog cast with
	 * a ClassCastException.
	 */
	public static DialogoFraseDiasAgendamentoWhatsApp novaInstancia(Object pai, MensagemWhatsAppDTO mensagemDTO){
		if(pai instanceof Frame){
			return new DialogoFraseDiasAgendamentoWhatsApp((Frame) pai, "Configurar modelo", mensagemDTO);
		}
		return new DialogoFraseDiasAgendamentoWhatsApp((Dialog) pai, "Configurar modelo", mensagemDTO);
	}
	public void setMensagemDTO(MensagemWhatsAppDTO mensagemDTO){
		this.mensagemDTO = mensagemDTO;
	}


	/**
	 * The single GridBagConstraints object is reused, so every inset, weight and fill change
	 * carries over to later components. Row 0 holds the label, textModelo and buttonModelo, row 1
	 * holds the label, textDias and buttonAdicionar, and the table spans four columns below and
	 * takes all extra height.
	 */
	private void montaTela(Component pai) {
		setSize(300, 300);
		setLocationRelativeTo(pai);
		setResizable(false);
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(ScreenUtil.criarBordaVazia());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.insets.right = 5;
		getPanelCentral().add(new JLabel(" Modelo:"), c);
		c.insets.right = 0;
		c.gridx++;
		c.weightx = 0.0;
		textModelo.setEditable(false);
		textModelo.setPreferredSize(new Dimension(80, 20));
		getPanelCentral().add(textModelo, c);
		c.insets.top = 1;
		c.gridx = 0;
		c.gridy = 1;
		getPanelCentral().add(new JLabel(" Dias:"), c);
		c.gridx++;
		c.weightx = 1.0;
		textDias.setPreferredSize(new Dimension(80, 20));
		getPanelCentral().add(textDias, c);
		c.insets.top = 0;
		c.gridx = 3;
		c.gridy = 0;
		c.weightx = 0.0;
		c.insets.left = 1;
		buttonModelo.setPreferredSize(new Dimension(20, 20));
		getPanelCentral().add(buttonModelo, c);		
		c.gridy++;
		buttonAdicionar.setPreferredSize(new Dimension(40, 20));
		getPanelCentral().add(buttonAdicionar, c);	
		c.gridwidth = 4;
		c.gridx = 0;
		c.gridy = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.insets.top = 2;
		getPanelCentral().add(new JScrollPane(table), c);
		// Delete removes the selected row through removerLinha, which asks for confirmation first
		// and ignores the key when nothing is selected.
		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerLinha(table.getSelectedRow());
				}
			}

		});
		ScreenUtil.requisitarFoco(textDias);
	}

	public String getJsonTemplate() {
		return jsonTemplate;
	}

	/**
	 * Refuses OK while the table is empty. Otherwise it stamps the current jsonTemplate into every
	 * row, even when that value is null.
	 */
	protected boolean acaoOk() {
		//verifica se existem dias configurados
		if (table.getRowCount() == 0) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Dias não configurados.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		modeloFraseDiferente(jsonTemplate);//aplica o json comum a todos os dias
		return true;
	}

	/**
	 * Anything other than the two local buttons, such as the inherited OK/Cancel, is handed to the
	 * superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonAdicionar) {
			adicionarDia();
		} else if(e.getSource() == buttonModelo) {
			configurarModelo();
		}else {
			super.actionPerformed(e);
		}

	}

	private void configurarModelo() {
		// Passes the current jsonTemplate so the configurator opens with the existing template,
		// and does nothing when the factory returns null.
		ConfiguradorModeloWhatsApp configurador = ConfiguradorModeloWhatsApp.novaInstancia(this, mensagemDTO, jsonTemplate);
		if (null != configurador) {
			configurador.setVisible(true);
			if (configurador.getOK()) {
				TemplateDTO template = configurador.getTemplate();
				// The template's toString becomes the stored JSON. A null template sets
				// jsonTemplate to null but leaves the marker text as it was.
				setMensagemAvisoDias(template != null ? template.toString() : null);
			}
		}
	}

	/**
	 * Grid - colunas: Dia | Modelo 
	 * Ex.: 7 | json...
	 */
	private void adicionarDia() {
		String dia = textDias.getText();
		if (Funcoes.textoVazio(dia)) {
			Funcoes.mensagem(this, "Dia não configurado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDias);
			return;
		}
		if (!Funcoes.isNumeric(dia)) {
			Funcoes.mensagem(this, "Dia incorreto", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDias);
			return;
		}
		if (Funcoes.textoVazio(textModelo)) {
			Funcoes.mensagem(this, "Modelo não configurado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textModelo);
			return;
		}
		// When not editing, a day already in the table is rejected. When editing, an existing day
		// only replaces that row's template.
		boolean adicionado = diaJaAdicionado(dia);
		if (adicionado && linhaAlterando == -1) {
			Funcoes.mensagem(this, "Dia já adicionado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDias);
			return;
		}
		if (linhaAlterando > -1 && adicionado) {
			modelo.setValueAt(jsonTemplate, linhaAlterando, COLUNA_MODELO);
			modeloFraseDiferente(jsonTemplate);
		} else {
			// Leading zeros are stripped before storing, so typing "007" adds the row "7".
			modelo.addLine(new String[]{StringUtil.removeZerosEsquerda(textDias.getText()), jsonTemplate});
			modeloFraseDiferente(jsonTemplate);
		}
		// The table is re-sorted by day after every add or edit.
		modelo.ordenarColuna(COLUNA_DIA, 1);
		limparCampos();
	}

	private void limparCampos() {
		textDias.clear();
		textDias.setEnabled(true);
		linhaAlterando = -1;
		table.clearSelection();
		ScreenUtil.requisitarFoco(textDias);
	}

	/**
	 * Compares days as integers, not as text, so "07" matches a stored "7". Every stored day must
	 * parse as an int, or parseInt throws NumberFormatException.
	 */
	private boolean diaJaAdicionado(String dia) {
		for (int i = 0; i < modelo.getRowCount(); i++) {
			String d = modelo.getValueAt(i, COLUNA_DIA).toString();
			if (Integer.parseInt(dia) == Integer.parseInt(d)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Coloca a mesma frase em todas as linhas
	 * 
	 * @param fraseModelo frase (json) aplicada a todos os dias
	 */
	private void modeloFraseDiferente(String fraseModelo) {
		// Does nothing on an empty table, and overwrites any template a row held before.
		for (int i = 0; i < modelo.getRowCount(); i++) {
			String.valueOf(modelo.getValueAt(i, COLUNA_MODELO));
			modelo.setValueAt(fraseModelo, i, COLUNA_MODELO);
			
		}
	}

	@SuppressWarnings("unused")
	private void editarItem(int linha) {
		if (linha > -1) {
			linhaAlterando = linha;
			textDias.setText(modelo.getValueAt(linha, COLUNA_DIA).toString());
			jsonTemplate = modelo.getValueAt(linha, COLUNA_MODELO).toString();
			String mensagem = Funcoes.textoVazio(jsonTemplate) ? "" : MENSAGEM_CONFIGURADA;
			textModelo.setText(mensagem);
			textDias.setEnabled(false);
		}
	}

	private void removerLinha(int linha) {
		if (linha > -1) {
			// Deletes only when the confirmation returns YES_OPTION. A row index of -1 (no
			// selection) is ignored.
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				modelo.removeLine(linha);
			}
		}
	}

	/**
	 * Rebuilds the DTO list from the table in its current row order. The day is parsed as an int,
	 * and a null template stays null.
	 */
	public List<DiaTituloFraseDTO> getDias() {
		ArrayList<DiaTituloFraseDTO> retorno = new ArrayList<DiaTituloFraseDTO>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			DiaTituloFraseDTO dto = new DiaTituloFraseDTO();
			dto.setDia(Integer.parseInt(modelo.getValueAt(i, COLUNA_DIA).toString()));
			Object frase = modelo.getValueAt(i, COLUNA_MODELO);
			dto.setFrase(frase != null ? frase.toString() : null);
			retorno.add(dto);
		}
		return retorno;
	}

	/**
	 * Replaces all rows with the given days and their templates, unsorted. It does not touch
	 * jsonTemplate or the marker field.
	 */
	public void setDias(List<DiaTituloFraseDTO> dias) {
		modelo.clear();
		for (DiaTituloFraseDTO dto : dias) {
			modelo.addLine(new String[]{String.valueOf(dto.getDia()) ,dto.getFrase()});
		}
	}

	/**
	 * jsonTemplate is always replaced, while the marker text is set only for a non-empty value and
	 * is never cleared here.
	 */
	public void setMensagemAvisoDias(String fraseAviso) {
		if (!Funcoes.textoVazio(fraseAviso)) {
			textModelo.setText(MENSAGEM_CONFIGURADA);
		}
		jsonTemplate = fraseAviso;
	}
}
