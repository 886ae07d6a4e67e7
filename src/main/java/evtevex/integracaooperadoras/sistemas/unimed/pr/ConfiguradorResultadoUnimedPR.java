/*
 * A dialog that maps result lines to report fields. Each table row pairs a typed description with
 * a result field, a unit field and a reference field, all picked from the camposLaudo names loaded
 * into three combos. OK validates the inputs, then overwrites the row being edited, updates rows
 * whose description matches ignoring case, or appends a new row. Space on a selected row loads it
 * back into the inputs, and Delete removes it after confirmation. setXML fills the table from
 * stored configuration and getXML writes it back, one "linha" element per row inside
 * "integracaounimedpr".
 */
package evtevex.integracaooperadoras.sistemas.unimed.pr;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfiguradorResultadoUnimedPR extends AbstractDialogoOKCancelar {

	public static String TITULO = "Associando campos de resultados - Unimed PR";

	/**
	 * Field names offered in all three combos; when null, the combos get no entries at all, not
	 * even the blank one.
	 */
	private String[] camposLaudo = null;

	public static final String TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDPR = "integracaounimedpr";
	public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO = "linha";

	private TTextField textDescricao = new TTextField(25);
	private JComboBox comboValorResultado = new JComboBox();
	private JComboBox comboUnidadeMedida = new JComboBox();
	private JLabel labelDescricao = new JLabel("Descrição");
	private JLabel labelValorResultado = new JLabel("Valor do Resultado");
	private JLabel labelUnidadeMedida = new JLabel("Unidade de medida");
	private JLabel labelValorReferencia  =new JLabel("Valor de referência");	 
	/**
	 * Column headers reuse the label texts, and their order must match the COLUNA_* indexes used
	 * by every read and write of the model.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { labelDescricao.getText(),labelValorResultado.getText(), labelUnidadeMedida.getText(), labelValorReferencia.getText() });
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonResultado = new JButton();
	private JButton buttonUnidadeMedida = new JButton();
	private JComboBox comboReferencia = new JComboBox();	
	private JButton buttonValorReferencia = new JButton();
	/**
	 * Static, so it is shared by every dialog and holds whichever exam novaInstancia received
	 * last; all three search buttons call into it.
	 */
	private static ExameMatCol exa;
	
	private static final int COLUNA_DESCRICAO = 0;
	private static final int COLUNA_VALOR_RESULTADO = 1;
	private static final int COLUNA_UNIDADE_MEDIDA = 2;
	private static final int COLUNA_VALOR_REFERENCIA = 3;
	/**
	 * Index of the row loaded by Space for editing, or -1 when OK should add or match by
	 * description instead.
	 */
	private int linhaEdicao = -1;

	/**
	 * The parent must be a Dialog or a JFrame; any other Window fails the JFrame cast with a
	 * ClassCastException.
	 */
	public static ConfiguradorResultadoUnimedPR novaInstancia(Window pai, String[] camposLaudo, ExameMatCol ex) {
		exa = ex;
		if (pai instanceof Dialog) return new ConfiguradorResultadoUnimedPR((Dialog) pai, camposLaudo);
		else return new ConfiguradorResultadoUnimedPR((JFrame) pai, camposLaudo);
	}

	public ConfiguradorResultadoUnimedPR(Dialog pai, String[] camposLaudo) {
		super(pai, TITULO);
		// Stored before montaTela runs, because montaTela fills the combos from this array.
		this.camposLaudo = camposLaudo;
		montaTela();
	}

	public ConfiguradorResultadoUnimedPR(JFrame pai, String[] camposLaudo) {
		super(pai, TITULO);
		this.camposLaudo = camposLaudo;
		montaTela();
	}
	

	/**
	 * Row 0 holds labels, row 1 holds the inputs with a search button after each combo, and row 2
	 * holds the table spanning all nine grid columns.
	 */
	private void montaTela() {
		setTitle(TITULO);
		getPanelCentral().setLayout(new GridBagLayout());
		setSize(new Dimension(670, 450));
		setResizable(false);
		ScreenUtil.centralizar(this);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 0, 0, 1);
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
		// The extra step skips the search button's column so the unit label lands at x=3, above
		// its combo; the same happens before the reference label at x=5.
		c.gridx++;

		labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
		labelUnidadeMedida.setDisplayedMnemonic('U');
		getPanelCentral().add(labelUnidadeMedida, c);
		c.gridx++;
		c.gridx++;
		labelValorReferencia.setLabelFor(comboReferencia);
		labelValorReferencia.setDisplayedMnemonic('E');		
		getPanelCentral().add(labelValorReferencia, c);
		

		c.gridy++;
		c.gridx = 0;
		// Only the description field gets horizontal weight, so it takes any spare width while the
		// combos and buttons keep fixed sizes.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textDescricao.setPreferredSize(new Dimension(200, 20));
		textDescricao.setMinimumSize(new Dimension(200, 20));
		textDescricao.setSize(new Dimension(200, 20));
		textDescricao.setMaximumSize(new Dimension(200, 20));
		getPanelCentral().add(textDescricao, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		comboValorResultado.setPreferredSize(new Dimension(120, 20));
		comboValorResultado.setMinimumSize(new Dimension(120, 20));
		comboValorResultado.setSize(new Dimension(120, 20));
		comboValorResultado.setMaximumSize(new Dimension(120, 20));
		getPanelCentral().add(comboValorResultado, c);
		c.gridx++;
		c.weightx = 0;
		buttonResultado.setPreferredSize(new Dimension(20, 20));
		buttonResultado.setMaximumSize(new Dimension(20, 20));
		buttonResultado.setMinimumSize(new Dimension(20, 20));
		buttonResultado.setSize(new Dimension(20, 20));
		buttonResultado.setText("");
		buttonResultado.setFocusable(false);
		Funcoes.imagemPesquisa(buttonResultado);
		getPanelCentral().add(buttonResultado, c);

		c.gridx++;
		comboUnidadeMedida.setPreferredSize(new Dimension(145, 20));
		comboUnidadeMedida.setMinimumSize(new Dimension(145, 20));
		comboUnidadeMedida.setMaximumSize(new Dimension(145, 20));
		comboUnidadeMedida.setSize(new Dimension(145, 20));
		// The unit combo is editable so a value outside the field list can be typed; the reference
		// combo below is not.
		comboUnidadeMedida.setEditable(true);
		getPanelCentral().add(comboUnidadeMedida, c);

		c.gridx++;
		buttonUnidadeMedida.setPreferredSize(new Dimension(20, 20));
		buttonUnidadeMedida.setMaximumSize(new Dimension(20, 20));
		buttonUnidadeMedida.setMinimumSize(new Dimension(20, 20));
		buttonUnidadeMedida.setSize(new Dimension(20, 20));
		buttonUnidadeMedida.setText("");
		buttonUnidadeMedida.setFocusable(false);
		Funcoes.imagemPesquisa(buttonUnidadeMedida);
		getPanelCentral().add(buttonUnidadeMedida, c);		
				

		c.gridx++;
		comboReferencia.setPreferredSize(new Dimension(145, 20));
		comboReferencia.setMinimumSize(new Dimension(145, 20));
		comboReferencia.setMaximumSize(new Dimension(145, 20));
		comboReferencia.setSize(new Dimension(145, 20));
		comboReferencia.setEditable(false);
		getPanelCentral().add(comboReferencia, c);
		
		c.gridx++;
		buttonValorReferencia.setPreferredSize(new Dimension(20, 20));
		buttonValorReferencia.setMaximumSize(new Dimension(20, 20));
		buttonValorReferencia.setMinimumSize(new Dimension(20, 20));
		buttonValorReferencia.setSize(new Dimension(20, 20));
		buttonValorReferencia.setText("");
		buttonValorReferencia.setFocusable(false);
		Funcoes.imagemPesquisa(buttonValorReferencia);
		getPanelCentral().add(buttonValorReferencia, c);
		

		c.gridx++;
		buttonOK.setPreferredSize(new Dimension(30, 20));
		buttonOK.setMinimumSize(new Dimension(30, 20));
		buttonOK.setSize(new Dimension(30, 20));
		buttonOK.setMaximumSize(new Dimension(30, 20));
		buttonOK.setMargin(new Insets(1, 0, 0, 0));
		buttonOK.setMnemonic('K');
		getPanelCentral().add(buttonOK, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		getPanelCentral().add(scroll, c);
		modelo.setColumnSize(new int[] { 0, 120, 120, 120 }, table);

		// Listeners and combo entries are added after layout, and focus goes to the description
		// last.
		montaListeners();
		preencheCombosCamposLaudo();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	private void montaListeners() {

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Keys act only when a row is selected: Space starts editing it, Delete asks
				// before removing it.
				int linha = table.getSelectedRow();
				if (linha > -1) {
					if (e.getKeyCode() == KeyEvent.VK_SPACE) modificaLinha(linha);
					else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						removeLinha(linha);
					}
				}
			}
		});
		

		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionaAssociacao();

			}
		});
		
		buttonResultado.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoResultado();
				
			}
		});
		
		buttonUnidadeMedida.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoUnidadeMedida();
				
			}
		});
		
		buttonValorReferencia.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoValorReferencia();
				
			}
		});
		
	}
	
	/**
	 * Asks the exam for a field name and selects the camposLaudo entry equal to it ignoring case.
	 * If the name is empty or matches nothing, the current selection stays as it was.
	 */
	private void configuraCampoResultado() {
		String propriedadeCampoNomeResultado = exa.configuraAssociaCamposDeResultado();
		if (!Funcoes.textoVazio(propriedadeCampoNomeResultado)) {
			for (String campo : camposLaudo) {
				if (campo.equalsIgnoreCase(propriedadeCampoNomeResultado)) {
					comboValorResultado.setSelectedItem(campo);
				}
			}
		}		
	}
	
	/**
	 * Same lookup as for the result field but without the empty check. A null name still matches
	 * nothing, because equalsIgnoreCase(null) returns false.
	 */
	private void configuraCampoUnidadeMedida() {
		String propriedadeCampoNomeUnidade = exa.configuraAssociaCamposDeResultado();
		for (String campo : camposLaudo) {
			if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)) {
				comboUnidadeMedida.setSelectedItem(campo);

			}
		}
	}

	/**
	 * Selects the reference field returned by the exam, using the same case-insensitive match and
	 * the same empty-name skip as the result field.
	 */
	private void configuraCampoValorReferencia() {
		String propriedadeCampoReferencia = exa.configuraAssociaCamposDeResultado();
		if (!Funcoes.textoVazio(propriedadeCampoReferencia)) {
			for (String campo : camposLaudo) {
				if (campo.equalsIgnoreCase(propriedadeCampoReferencia)) {
					comboReferencia.setSelectedItem(campo);
				}
			}
		}		
		
	}
	
	/**
	 * Setting linhaEdicao makes the next OK overwrite this row rather than matching rows by
	 * description. The non-editable combos keep their current selection if the stored value is not
	 * in their list.
	 */
	private void modificaLinha(int linha) {
		linhaEdicao = linha;
		textDescricao.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
		comboValorResultado.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_RESULTADO));
		comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADE_MEDIDA));	
		comboReferencia.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_REFERENCIA));
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * Writes each row as descricao, then unidademedida, resultado and valorreferencia, leaving out
	 * null cells. If the builder throws, the error is shown and whatever XML was built so far is
	 * returned.
	 */
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDPR);
			for (int i = 0; i < modelo.getRowCount(); i++) {
				xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
				xml.escrever("descricao", modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
				Object aux = modelo.getValueAt(i, COLUNA_UNIDADE_MEDIDA);
				if (aux != null) xml.escrever("unidademedida", aux.toString());
				aux = modelo.getValueAt(i, COLUNA_VALOR_RESULTADO);
				if (aux != null) xml.escrever("resultado", aux.toString());
				aux = modelo.getValueAt(i, COLUNA_VALOR_REFERENCIA);
				if (aux != null) xml.escrever("valorreferencia", aux.toString());
				xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			}
			xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDPR);

		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}
	
	/**
	 * A blank first entry lets a combo be cleared. adicionaAssociacao resets to it, and
	 * validaCamposAdicao treats it as not chosen.
	 */
	private void preencheCombosCamposLaudo() {
		if (camposLaudo == null) return;
		comboUnidadeMedida.addItem("");
		comboValorResultado.addItem("");
		comboReferencia.addItem("");
		for (String campo : camposLaudo) {
			comboUnidadeMedida.addItem(campo);
			comboValorResultado.addItem(campo);
			comboReferencia.addItem(campo);
		}
	}


	/**
	 * Blank input leaves the table untouched. Otherwise each "linha" element is appended as a new
	 * row, so rows already in the table are kept.
	 */
	public void setXML(String xml) {
		if (Funcoes.textoVazio(xml)) return;
		String[] linhas = StringUtil.getValores(xml, TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);

		if (linhas != null) {
			for (String linha : linhas) {
				String descricao = StringUtil.getValor(linha, "descricao");
				String resultado = StringUtil.getValor(linha, "resultado");
				String unidadeMedida = StringUtil.getValor(linha, "unidademedida");
				String valorReferencia = StringUtil.getValor(linha, "valorreferencia");
				modelo.addLine(new Object[] { descricao, resultado, unidadeMedida, valorReferencia });
			}
		}
	}

	/**
	 * Three paths, tried in order. While a row is being edited, that row is overwritten. Otherwise
	 * every row whose description equals the typed one ignoring case is updated; for example,
	 * typing "glicose" while "Glicose" exists updates that row. If nothing matches, a new row is
	 * appended.
	 */
	private void adicionaAssociacao() {
		if (validaCamposAdicao()) {
			if (linhaEdicao > -1) {
				modelo.setValueAt(textDescricao.getText(), linhaEdicao, COLUNA_DESCRICAO);
				// Edit mode does not look at other rows, so after an edit two rows can end up with
				// the same description.
				modelo.setValueAt((comboUnidadeMedida.getSelectedItem() == null) ? null : comboUnidadeMedida.getSelectedItem().toString(), linhaEdicao, COLUNA_UNIDADE_MEDIDA);
				modelo.setValueAt((comboValorResultado.getSelectedItem() == null) ? null : comboValorResultado.getSelectedItem().toString(), linhaEdicao, COLUNA_VALOR_RESULTADO);
				modelo.setValueAt((comboReferencia.getSelectedItem() == null) ? null : comboReferencia.getSelectedItem().toString(), linhaEdicao, COLUNA_VALOR_REFERENCIA);
				// Ends edit mode so the next OK goes back to adding or matching.
				linhaEdicao = -1;
			} else {
				boolean jaExiste = false;
				for (int i = 0; i < modelo.getRowCount(); i++) {
					if (modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(textDescricao.getText())) {
						modelo.setValueAt(comboUnidadeMedida.getSelectedItem().toString(), i, COLUNA_UNIDADE_MEDIDA);
						modelo.setValueAt(comboValorResultado.getSelectedItem().toString(), i, COLUNA_VALOR_RESULTADO);
						modelo.setValueAt(comboReferencia.getSelectedItem().toString(), i, COLUNA_VALOR_REFERENCIA);
						jaExiste = true;
					}
				}
				if (!jaExiste) {
					modelo.addLine(new Object[] { textDescricao.getText(), (comboValorResultado.getSelectedItem() == null) ? null : comboValorResultado.getSelectedItem().toString(),
							(comboUnidadeMedida.getSelectedItem() == null) ? null : comboUnidadeMedida.getSelectedItem().toString(),
							(comboReferencia.getSelectedItem() == null) ? null : comboReferencia.getSelectedItem().toString()});
				}
			}
			// The inputs are reset only after a successful add or update; a failed validation
			// leaves them as typed.
			textDescricao.clear();
			comboValorResultado.setSelectedItem("");
			comboUnidadeMedida.setSelectedItem("");
			comboReferencia.setSelectedItem("");
			ScreenUtil.requisitarFoco(textDescricao);
		}
	}

	private void removeLinha(int linha) {
		int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);
		if (resposta == JOptionPane.YES_OPTION) {
			modelo.removeLine(linha);
			// Keeps the edit index on the same row after removal. For example, if row 3 is being
			// edited and row 1 is deleted, linhaEdicao becomes 2. If the edited row itself is
			// removed, editing ends.
			if (linhaEdicao == linha) linhaEdicao = -1;
			else if (linhaEdicao > linha) linhaEdicao--;
		}
	}

	/**
	 * Checks description, then result field, then unit, stopping at the first one missing and
	 * focusing it. The reference field is optional.
	 */
	private boolean validaCamposAdicao() {
		if (Funcoes.textoVazio(textDescricao)) {
			Funcoes.mensagem(this, "A descrição deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		if (Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "O valor do resultado deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboValorResultado);
			return false;
		}
		if (Funcoes.textoVazio(comboUnidadeMedida.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "A unidade de medida deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboUnidadeMedida);
			return false;
		}

		return true;
	}

}
