/*
 * Swing dialog in which the user links each operator result line, identified by a description, to
 * a report field holding its value, an optional unit field and a reference-values text, collecting
 * these links as rows of a table model. The description field, the two combos and the reference
 * button feed adicionaAssociacao, which either appends a row or overwrites the row whose index is
 * held in linhaEdicao. Space on a selected row loads it back into the fields via modificaLinha,
 * and Delete removes it via removeLinha. linhaEdicao and valoresReferencia are state shared by
 * these methods for the row being edited. setXML fills the table from a saved configuration and
 * getXML writes the rows back out in the same tag layout.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.util.ConfigurarValoresReferencia;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/** Formulário para informação das associações entre Campos do Laudo e os Exames da Operadora. */
@SuppressWarnings("serial")
public class ConfiguradorResultadoUnimedVTRP extends AbstractDialogoOKCancelar {

	/**
	 * Root element written by getXML; setXML does not look for it and reads only the row elements
	 * inside.
	 */
	public static final String TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP = "integracaovtrp";
	/**
	 * One element of this name per table row; setXML splits the input on it and getXML writes one
	 * per row.
	 */
	public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO = "linha";

	/**
	 * Each constant pairs the label shown on screen (through toString and the column headers) with
	 * the child tag used for that value inside a row element.
	 */
	public enum CamposResultado {
		DESCRICAO("Descrição", "descricao"),
		RESULTADO("Valor do resultado", "resultado"),
		UNID_MEDIDA("Unidade de medida", "unidade"),
		REFERENCIA("Referência", "valoresreferencia");

		private String descricao = null;
		private String tag = null;

		private CamposResultado(String descricao, String tag) {
			this.descricao = descricao;
			this.tag = tag;
		}
		@Override public String toString() {
			return descricao;
		}
		public String getTag() {
			return tag;
		}
	}

	private TTextField textDescricao = new TTextField(50);
	private JComboBox comboValorResultado = new JComboBox();
	private JComboBox comboUnidadeMedida = new JComboBox();
	private JLabel labelDescricao = new JLabel(CamposResultado.DESCRICAO.descricao);
	private JLabel labelValorResultado = new JLabel(CamposResultado.RESULTADO.descricao);
	private JLabel labelUnidadeMedida = new JLabel(CamposResultado.UNID_MEDIDA.descricao);
	private ModeloGridTable modelo = new ModeloGridTable(
			new String[]{CamposResultado.DESCRICAO.descricao, CamposResultado.RESULTADO.descricao, CamposResultado.UNID_MEDIDA.descricao});
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonReferencia = new JButton("Ref.");
	/**
	 * Column indices into the model, matching the order of the four values passed to addLine; the
	 * header array names only the first three.
	 */
	private static final int COLUNA_DESCRICAO = 0;
	private static final int COLUNA_VALOR_RESULTADO = 1;
	private static final int COLUNA_UNIDADE_MEDIDA = 2;
	private static final int COLUNA_VALORES_REFERENCIA = 3;
	/**
	 * Kept by reference, so the sort in preencheCombosCamposLaudo reorders the caller's array too.
	 */
	private String[] camposLaudo = null;
	/**
	 * -1 means the next OK appends a new row; any other value is the index of the row loaded by
	 * modificaLinha that OK will overwrite.
	 */
	private int linhaEdicao = -1;
	/**
	 * Reference text for the row being entered or edited; it is reset to an empty string after
	 * each successful add or update.
	 */
	private String valoresReferencia = "";

	/**
	 * Obtém uma instância do formulário.
	 * @param pai O componente pai, que deve ser instância de <code>Dialog</code> ou de <code>JFrame</code>.
	 * @param camposLaudo A lista com os campos do laudo ou <code>null</code>, caso não haja campos.
	 * @return A instância.
	 */
	public static ConfiguradorResultadoUnimedVTRP novaInstancia(Window pai, String[] camposLaudo) {
		// The parent must be a Dialog or a JFrame, since any other Window fails the JFrame cast
		// with a ClassCastException.
		if(pai instanceof Dialog) return new ConfiguradorResultadoUnimedVTRP((Dialog)pai, camposLaudo);
		else return new ConfiguradorResultadoUnimedVTRP((JFrame)pai, camposLaudo);
	}

	/**
	 * Construtor. <b>Utilize o <i>factory method</i> para criar uma instância.</b>
	 * @param pai O componente pai (instância de <code>Dialog</code>).
	 * @param camposLaudo A lista com os campos do laudo ou <code>null</code>, caso não haja campos.
	 */
	private ConfiguradorResultadoUnimedVTRP(Dialog pai, String[] camposLaudo) {
		super(pai, "Associando campos de resultados - Unimed VTRP");
		this.camposLaudo = camposLaudo;
		// camposLaudo is assigned first because montaTela fills the combos from it.
		montaTela();
	}

	/**
	 * Construtor. <b>Utilize o <i>factory method</i> para criar uma instância.</b>
	 * @param pai O componente pai (instância de <code>JFrame</code>).
	 * @param camposLaudo A lista com os campos do laudo ou <code>null</code>, caso não haja campos.
	 */
	private ConfiguradorResultadoUnimedVTRP(JFrame pai, String[] camposLaudo) {
		super(pai, "Associando campos de resultados - Unimed VTRP");
		this.camposLaudo = camposLaudo;
		montaTela();
	}

	/** Monta a tela. */
	private void montaTela() {
		getPanelCentral().setLayout(new GridBagLayout());
		setSize(new Dimension(650, 500));
		setResizable(false);
		ScreenUtil.centralizar(this);

		// Row 0 holds the three labels, row 1 the inputs and both buttons, and row 2 the table
		// stretched across every column.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 0;
		c.weighty = 0;
		labelDescricao.setLabelFor(textDescricao);
		labelDescricao.setDisplayedMnemonic('D');
		getPanelCentral().add(labelDescricao, c);
		c.gridx++;
		labelValorResultado.setLabelFor(comboValorResultado);
		labelValorResultado.setDisplayedMnemonic('V');
		getPanelCentral().add(labelValorResultado, c);
		c.gridx++;
		labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
		labelUnidadeMedida.setDisplayedMnemonic('U');
		getPanelCentral().add(labelUnidadeMedida, c);

		c.gridy++;
		c.gridx = 0;
		// Only the description field gets horizontal weight, so it alone takes up the spare width
		// of the dialog.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textDescricao.setPreferredSize(new Dimension(180, 20));
		textDescricao.setMinimumSize(new Dimension(180, 20));
		getPanelCentral().add(textDescricao, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		comboValorResultado.setPreferredSize(new Dimension(130, 20));
		comboValorResultado.setMinimumSize(new Dimension(130, 20));
		getPanelCentral().add(comboValorResultado, c);
		c.gridx++;
		comboUnidadeMedida.setPreferredSize(new Dimension(130, 20));
		comboUnidadeMedida.setMinimumSize(new Dimension(130, 20));
		getPanelCentral().add(comboUnidadeMedida, c);
		c.gridx++;
		buttonReferencia.setPreferredSize(new Dimension(40, 20));
		buttonReferencia.setMinimumSize(new Dimension(30, 20));
		buttonReferencia.setMargin(new Insets(1, 1, 1, 1));
		buttonReferencia.setMnemonic('K');
		getPanelCentral().add(buttonReferencia, c);
		c.gridx++;
		buttonOK.setPreferredSize(new Dimension(30, 20));
		buttonOK.setMinimumSize(new Dimension(30, 20));
		buttonOK.setMargin(new Insets(1, 1, 1, 1));
		buttonOK.setMnemonic('K');
		getPanelCentral().add(buttonOK, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		getPanelCentral().add(scroll, c);
		modelo.setColumnSize(new int[]{COLUNA_DESCRICAO, 100, 150}, table);

		// Listeners are attached before the combos are filled, and focus goes to the description
		// as the first field to type.
		montaListeners();
		preencheCombosCamposLaudo();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/** Popula os campos de seleção do Campo do Laudo com os campos. */
	private void preencheCombosCamposLaudo() {
		// With no report fields both combos stay empty, without even the blank entry, so
		// validation will reject every add.
		if(camposLaudo == null) return;
		// A Collator orders names by the default locale's rules rather than by raw character
		// codes.
		Arrays.sort(camposLaudo, Collator.getInstance());
		// The blank first item is the cleared state used after each add. Only the unit combo is
		// editable, so a unit may be typed freely while the result value must be one of the report
		// fields.
		comboUnidadeMedida.addItem("");
		comboUnidadeMedida.setEditable(true);
		comboValorResultado.addItem("");
		for(String campo : camposLaudo) {
			comboUnidadeMedida.addItem(campo);
			comboValorResultado.addItem(campo);
		}
	}

	/** Monta os listeners dos componentes. */
	private void montaListeners() {
		// Does nothing when no row is selected; Space starts editing the selected row and Delete
		// asks before removing it.
		table.addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent e) {
				int linha = table.getSelectedRow();
				if(linha > -1) {
					if(e.getKeyCode() == KeyEvent.VK_SPACE) modificaLinha(linha);
					else if(e.getKeyCode() == KeyEvent.VK_DELETE) removeLinha(linha);
				}
			}
		});
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionaAssociacao();
			}
		});
		buttonReferencia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same checks as validaCamposAdicao, run before opening the reference dialog, so
				// references are never entered for a row that would fail validation.
				if(Funcoes.textoVazio(textDescricao.getText()) || comboValorResultado.getSelectedItem() == null || comboValorResultado.getSelectedItem().equals("")) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Informe a descrição e o valor do resultado para configurar os valores de referência.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDescricao);
				}
				else {
					// The dialog starts with the current reference text. Confirming it stores the
					// new text and immediately saves the association, so OK there also commits the
					// row; cancelling changes nothing, and a null instance is ignored.
					ConfigurarValoresReferencia va = ConfigurarValoresReferencia.novaInstancia(ConfiguradorResultadoUnimedVTRP.this);
					if(va != null) {
						va.setValores(valoresReferencia);
						va.setVisible(true);
						if(va.getOK()) {
							valoresReferencia = va.getValores();
							adicionaAssociacao();
						}
					}
				}
			}
		});
	}

	/**
	 * Validates the fields, then overwrites the row at linhaEdicao in all four columns or appends
	 * a new row, and finally clears the fields and leaves edit mode.
	 */
	private void adicionaAssociacao() {
		if(validaCamposAdicao()) {
			if(linhaEdicao > -1) {
				modelo.setValueAt(textDescricao.getText(), linhaEdicao, COLUNA_DESCRICAO);
				modelo.setValueAt(comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString(),
						linhaEdicao, COLUNA_UNIDADE_MEDIDA);
				modelo.setValueAt(comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString(),
						linhaEdicao, COLUNA_VALOR_RESULTADO);
				modelo.setValueAt(valoresReferencia, linhaEdicao, COLUNA_VALORES_REFERENCIA);
			}
			else {
				boolean jaExiste = false;
				for(int i = 0; i < modelo.getRowCount(); i++) {
					// The duplicate check runs only for new rows and ignores case, so "Glicose" is
					// refused when "GLICOSE" exists. It returns early, keeping the typed values so
					// the user can correct them.
					if(modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(textDescricao.getText())) {
						Funcoes.mensagem(this, "A descrição já existe.\nUtilize outra descrição.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(textDescricao);
						return;
					}
				}
				// Values are given in column order: description, result field, unit field,
				// reference text.
				if(!jaExiste) modelo.addLine(new Object[]{
						textDescricao.getText(),
						comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString(),
						comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString(),
						valoresReferencia
				});
			}
			// Reached only after a successful add or update, so the next OK starts a fresh row.
			textDescricao.clear();
			comboValorResultado.setSelectedItem("");
			comboUnidadeMedida.setSelectedItem("");
			valoresReferencia = "";
			linhaEdicao = -1;
			ScreenUtil.requisitarFoco(textDescricao);
		}
	}

	/**
	 * Requires a non-empty description and a non-blank result field; the unit and the reference
	 * text are optional. On failure it shows a warning and moves focus to the offending field.
	 */
	private boolean validaCamposAdicao() {
		if(Funcoes.textoVazio(textDescricao)) {
			Funcoes.mensagem(this, "A descrição deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		else if(comboValorResultado.getSelectedItem() == null || Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "O campo do valor do resultado deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboValorResultado);
			return false;
		}
		return true;
	}

	/**
	 * Asks for confirmation, then keeps linhaEdicao pointing at the same row: editing row 4 and
	 * removing row 1 moves it to 3, and removing the row being edited ends edit mode while leaving
	 * the fields filled, so the next OK appends instead.
	 */
	private void removeLinha(int linha) {
		int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);
		// Only YES_OPTION removes the row.
		if(resposta == JOptionPane.YES_OPTION) {
			modelo.removeLine(linha);
			if(linha == linhaEdicao) linhaEdicao = -1;
			else if(linha < linhaEdicao) linhaEdicao--;
		}
	}

	/**
	 * Loads the row's values into the fields and marks it as the row that the next OK overwrites.
	 * A null reference cell becomes an empty string, so later reference editing starts blank.
	 */
	private void modificaLinha(int linha) {
		linhaEdicao = linha;
		textDescricao.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
		comboValorResultado.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_RESULTADO));
		comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADE_MEDIDA));
		valoresReferencia = modelo.getValueAt(linha, COLUNA_VALORES_REFERENCIA) != null ? modelo.getValueAt(linha, COLUNA_VALORES_REFERENCIA).toString() : "";
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * Informa o XML de configuração para ser mostrado.
	 * @param xml O XML de configuração.
	 */
	public void setXML(String xml) {
		// An empty configuration leaves the table untouched, and rows found are appended after any
		// rows already present rather than replacing them.
		if(Funcoes.textoVazio(xml)) return;
		// Each row element's content is read and then searched for the four child tags named in
		// CamposResultado.
		String[] linhas = StringUtil.getValores(xml, TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
		String descricao, resultado, unidadeMedida, valores;
		if(linhas != null)
			for(String linha : linhas) {
				descricao = StringUtil.getValor(linha, CamposResultado.DESCRICAO.getTag());
				resultado = StringUtil.getValor(linha, CamposResultado.RESULTADO.getTag());
				unidadeMedida = StringUtil.getValor(linha, CamposResultado.UNID_MEDIDA.getTag());
				valores = StringUtil.getValor(linha, CamposResultado.REFERENCIA.getTag());
				modelo.addLine(new Object[]{descricao, resultado, unidadeMedida, valores});
			}
	}

	/**
	 * Obtém o XML com a configuração informada.
	 * @return O xml.
	 */
	public String getXML() {
		// Writes one row element per table row. The description is always written, while the unit,
		// result and reference values are written only when not null, in that order. A failure to
		// close an element is shown to the user and the text built so far is still returned.
		XMLStringBuilder xml = new XMLStringBuilder();
		Object aux;
		xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP);
		for(int i = 0; i < modelo.getRowCount(); i++) {
			xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			xml.escrever(CamposResultado.DESCRICAO.getTag(), modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
			aux = modelo.getValueAt(i, COLUNA_UNIDADE_MEDIDA);
			if(aux != null) xml.escrever(CamposResultado.UNID_MEDIDA.getTag(), aux.toString());
			aux = modelo.getValueAt(i, COLUNA_VALOR_RESULTADO);
			if(aux != null) xml.escrever(CamposResultado.RESULTADO.getTag(), aux.toString());
			aux = modelo.getValueAt(i, COLUNA_VALORES_REFERENCIA);
			if(aux != null) xml.escrever(CamposResultado.REFERENCIA.getTag(), aux.toString());
			try {
				xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			} catch(XMLStringBuilderException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		try {
			xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP);
		} catch(XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
		}
		return xml.getXML();
	}
}
