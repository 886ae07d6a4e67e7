/*
 * A modal dialog edits how the result fields of one exam map to alternative names for a Nefrodata
 * ACD export, saves that mapping as tagged text and reads it back. Each row of the main grid pairs
 * a field chosen from the combo with an alternative value. Each row also carries a hidden list of
 * value-to-conversion details, which the lower grid shows for the selected row. getXml and setXml
 * convert between the grid and the tagged text, and the static parsers let other code read the
 * same text without opening the dialog. Pressing OK first checks the database so the import parent
 * code is not reused by another exam.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class ConfiguradorResultadoNefrodataACD extends AbstractDialogoOKCancelar implements ActionListener {

	/**
	 * Tag name for the import parent code. It is written into every campo element and also used as
	 * the database search pattern, so both places depend on the same name.
	 */
	private static final String TAG_PAI = "pai";

	/**
	 * Outer tag that wraps the whole mapping; getListaRelacionamentoCampos returns an empty list
	 * when this tag is missing or empty.
	 */
	public static final String EXPORTAR_NEFRODATA = "exportarnefrodata";

	private final int COLUNA_CAMPO = 0;
	private final int COLUNA_ALTERNATIVO = 1;
	/**
	 * Index of a third row value that has no grid header. Every row stores its ArrayList of
	 * CampoDetalhe here, and the handlers below check it with instanceof before casting.
	 */
	private final int COLUNA_DETALHES = 2;
	
	/**
	 * Selector passed to validarAssociacaoCodigo; only this value turns on the parent code search
	 * and the warning.
	 */
	private final int CODIGO_PAI = 1;
	private final int CODIGO_VALOR = 2; 	
	
	private final int COLUNA_DETALHES_VALOR = 0;
	private final int COLUNA_DETALHES_TROCA = 1;	
	
	private SteppedComboBox comboCampos = new SteppedComboBox();
	private TTextField textAlternativo = new TTextField(10);
	private TTextField textPaiImportacao = new TTextField(3);
	private JLabel labelCampos = ComponenteFactory.novoJLabel("Campos", 'm', null,comboCampos);
	private JLabel labelCodigoExame = ComponenteFactory.novoJLabel("Exame", 'x', null,textAlternativo);
	private JLabel labelCodigoPaiImportacao = ComponenteFactory.novoJLabel("Código pai importação", 'x', null,textAlternativo);	
	private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40, 20));
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Campo", "Alternativo" });
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	
	private JPanel panelDetalhes = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Detalhes")); 
	private ModeloGridTable modeloDetalhes = new ModeloGridTable(new String[] { "Resultado", "Valor" });
	private JTable tableDetalhes = ComponenteFactory.novoJTable(modeloDetalhes);
	private JScrollPane scrollDetalhes = new JScrollPane(tableDetalhes);
	private JLabel labelValor = new JLabel("Valor");
	private JLabel labelTroca = new JLabel("Converter");
	private TTextField textValor = new TTextField();
	private TTextField textTroca = new TTextField();
	private JButton buttonOKDetalhes = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40, 20));

	/**
	 * Code of the exam this configuration belongs to. The duplicate check excludes it, so the
	 * exam's own saved settings are not reported as a conflict.
	 */
	private String codigoExameBarra;
	
	private JPanel jPanelPaiExameImportacao = new JPanel();
	
	/**
	 * Row of modelo being edited after Space was pressed, or -1 when the OK button beside the
	 * combo should append a new row instead.
	 */
	private int editandoLinha = -1;

    /**
     * Picks the constructor by the owner's runtime type; any owner that is not a Dialog is cast to
     * Frame.
     */
    public static ConfiguradorResultadoNefrodataACD novaInstancia(Object pai, String codigoExameBarra) {
        if (pai instanceof Dialog) {
            return new ConfiguradorResultadoNefrodataACD((Dialog) pai, "Configurando Nefrodata ACD", codigoExameBarra);
        } else {
            return new ConfiguradorResultadoNefrodataACD((Frame) pai, "Configurando Nefrodata ACD", codigoExameBarra);
        }
    }
	
	public ConfiguradorResultadoNefrodataACD(Dialog pai, String titulo, String codigoExameBarra) {
		super(pai, titulo);
		this.codigoExameBarra = codigoExameBarra;
		montaTela();
	}

	public ConfiguradorResultadoNefrodataACD(Frame pai, String titulo, String codigoExameBarra) {
		super(pai, titulo);
		this.codigoExameBarra = codigoExameBarra;
		montaTela();
	}

	

	/**
	 * Builds the layout. The import panel sits on row 0 across three columns, the labels on row 1,
	 * and the combo, text field and OK button on row 2. The main table and the details panel
	 * follow; both get weighty 1, so they share the spare height. This method also installs the
	 * key and selection listeners that keep editandoLinha and the details grid in step with the
	 * main table.
	 */
	private void montaTela() {
		setSize(new Dimension(420, 420));
		setResizable(false);
		setModal(true);
		JPanel panel = getPanelCentral();

		panel.setLayout(new GridBagLayout());
		jPanelPaiExameImportacao.setLayout(new GridBagLayout());
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.fill = GridBagConstraints.WEST;
		c1.weightx = 1;
		c1.gridwidth = 1;
		c1.anchor = GridBagConstraints.WEST;

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy  = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;

		textPaiImportacao.setPreferredSize(new Dimension(143, 20));
		textPaiImportacao.setMinimumSize(new Dimension(143, 20));

		jPanelPaiExameImportacao.add(new JLabel("Código pai importação"),c1);
		c1.gridy++;
		jPanelPaiExameImportacao.add(textPaiImportacao,c1);
		c1.gridx++;
		jPanelPaiExameImportacao.add(new JLabel(),c1);
		
		panel.add(jPanelPaiExameImportacao,c);

		c.gridx = 0;
		c.gridy  = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;

		c.gridy  = 1;
		panel.add(labelCampos, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panel.add(labelCodigoExame, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(0, 0, 0, 1);
		comboCampos.setMinimumSize(new Dimension(100, 20));
		panel.add(comboCampos, c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		textAlternativo.setPreferredSize(new Dimension(80, 20));
		textAlternativo.setMinimumSize(new Dimension(80, 20));
		panel.add(textAlternativo, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		buttonOKCampo.setMinimumSize(new Dimension(40, 20));
		buttonOKCampo.setMaximumSize(new Dimension(40, 20));
		panel.add(buttonOKCampo, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(scroll, c);
		
		c.gridx = 0;
		c.gridy++;
		panel.add(panelDetalhes, c);

		jPanelPaiExameImportacao.setBorder(new TitledBorder("Importação"));
		
		modelo.setColumnSize(new int[] {0, 80 }, table);

		montaDetalhes();

		
		// Removendo linha da tabela. 
		table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				// Delete removes the selected row together with its details list, once the
				// confirmation dialog returns YES_OPTION.
				if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (table.getSelectedRow() > -1)) {
					if (Funcoes.mensagem(ConfiguradorResultadoNefrodataACD.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						int linha = table.getSelectedRow();
						modelo.removeLine(linha);
						// Rows after the removed one move up by one, so the edit index must follow
						// them. Example: while editing row 3, deleting row 1 leaves the same
						// record at row 2. Deleting the edited row itself cancels editing.
						if (linha == editandoLinha) {
							editandoLinha = -1;
						} else if (linha < editandoLinha) {
							editandoLinha--;
						}
					}
				} else if ((e.getKeyCode() == KeyEvent.VK_SPACE) && (table.getSelectedRow() > -1)) {
					editandoLinha = table.getSelectedRow();
					textAlternativo.setText(modelo.getValueAt(editandoLinha, COLUNA_ALTERNATIVO).toString());
					comboCampos.setSelectedItem(modelo.getValueAt(editandoLinha, COLUNA_CAMPO).toString());
					ScreenUtil.requisitarFoco(textAlternativo);
				}
			}
		});
		
		tableDetalhes.addKeyListener(new KeyAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void keyPressed(KeyEvent e) {

				// Delete in the details grid removes the visible line and the first CampoDetalhe
				// in the selected main row's list whose value matches it, ignoring case. This
				// keeps the grid and the list that getXml writes the same.
				if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (tableDetalhes.getSelectedRow() > -1)) {
					if (Funcoes.mensagem(ConfiguradorResultadoNefrodataACD.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						String valor = modeloDetalhes.getValueAt(tableDetalhes.getSelectedRow(), 0).toString();
						modeloDetalhes.removeLine(tableDetalhes.getSelectedRow());
						if ((modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null) && (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) instanceof ArrayList)) { 
							ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES);
							for (int i=0;i<detalhes.size();i++) {
								CampoDetalhe d = detalhes.get(i);
								if (d.getValor().equalsIgnoreCase(valor)) {
									detalhes.remove(i);
									break;
								}
							}
						}
					}
				}
			}
		});
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// The details grid is rebuilt from the list on every selection change. It holds
				// copies of the values; changes reach the list only through adicionaDetalhes and
				// the Delete handler above.
				modeloDetalhes.clear();
				if ((table.getSelectedRow() > -1) && (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null) && (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) instanceof ArrayList)) {
					ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES);
					
					for (CampoDetalhe d : detalhes) {
						modeloDetalhes.addLine(new String[]{d.getValor(),d.getTroca()});
					}
				}
			}
		});
		
		
		ScreenUtil.requisitarFoco(comboCampos);
	}

	/**
	 * Lays out the details panel: the value and conversion labels on row 0, their text fields and
	 * OK button on row 1, and the details table below across all three columns, taking all extra
	 * space.
	 */
	private void montaDetalhes() {
		GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy  = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 1;
		panelDetalhes.add(labelValor, c);
		c.gridx = 1;
		c.gridwidth = 2;
		panelDetalhes.add(labelTroca, c);
		c.gridx  = 0;
		c.gridy++;
		c.gridwidth = 1;
		comboCampos.setMinimumSize(new Dimension(40, 20));
		panelDetalhes.add(textValor, c);
		c.gridx  = 1;
		textAlternativo.setPreferredSize(new Dimension(100, 20));
		panelDetalhes.add(textTroca, c);
		c.gridx  = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		buttonOKDetalhes.setMinimumSize(new Dimension(40, 20));
		buttonOKDetalhes.setMaximumSize(new Dimension(40, 20));
		panelDetalhes.add(buttonOKDetalhes, c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panelDetalhes.add(scrollDetalhes, c);
	}
	
	/**
	 * Replaces the combo choices; a null array keeps the current items.
	 */
	public void setCampos(String[] campos) {
		if (campos != null) {
			comboCampos.removeAllItems();
			for (String s : campos) {
				comboCampos.addItem(s);
			}
		}
	}

	/**
	 * Writes one campo element per row in display order, with ordem set to the row index, so
	 * reading it back and sorting restores the same order. The parent code text is repeated in
	 * every campo. A camposdetalhes block is written for each row that holds a list, even an empty
	 * one. Example: two rows give ordem 0 and 1 inside a single exportarnefrodata tag.
	 */
	public String getXml() {
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < modelo.getRowCount(); i++) {
			buf.append("<campo>");
			buf.append(StringUtil.getTag("ordem", String.valueOf(i)));
			buf.append(StringUtil.getTag("nome", modelo.getValueAt(i, COLUNA_CAMPO).toString()));
			buf.append(StringUtil.getTag(TAG_PAI, textPaiImportacao.getText()));
			buf.append(StringUtil.getTag("valor", modelo.getValueAt(i, COLUNA_ALTERNATIVO).toString()));
			if ((modelo.getValueAt(i, COLUNA_DETALHES) != null) && (modelo.getValueAt(i, COLUNA_DETALHES) instanceof ArrayList)) {
				ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(i, COLUNA_DETALHES);
				buf.append("<camposdetalhes>");
				for (CampoDetalhe d : detalhes) {
					buf.append("<campodetalhe>");
					buf.append(StringUtil.getTag("valordetalhe",d.getValor()));
					buf.append(StringUtil.getTag("trocadetalhe",d.getTroca()));
					buf.append("</campodetalhe>");
				}
				buf.append("</camposdetalhes>");
			}
			buf.append("</campo>");
		}
		return StringUtil.getTag(EXPORTAR_NEFRODATA, buf.toString());
	}

	/**
	 * A null input leaves the dialog unchanged; otherwise the grid is replaced by the parsed rows,
	 * already sorted by ordem. The parent code field takes each row's value in turn, so the last
	 * row's value remains. Text from getXml has the same value in every row.
	 */
	public void setXml(String xml) {
		if (xml != null) {
			List<CampoValor> campos = getListaRelacionamentoCampos(xml);
			modelo.clear();
			for (CampoValor campo : campos) {
				textPaiImportacao.setText(campo.getPaiImportacao());
				modelo.addLine(new Object[]{campo.getCampo(),campo.getValor(),campo.getDetalhes()});
			}
		}
	}

	/**
	 * Keys the parsed rows by field name; if a name appears twice, the row later in ordem order
	 * replaces the earlier one.
	 */
	public static Hashtable<String, CampoValor> getRelacionamentoCampos(String xml) {
		Hashtable<String, CampoValor> hash = new Hashtable<String, CampoValor>();
		List<CampoValor> lista = getListaRelacionamentoCampos(xml);
		
		for (CampoValor c : lista) {
			hash.put(c.getCampo(), c);
		}
		return hash;
	}
	
	/**
	 * Splits the outer tag into campo elements, then splits each of those into ordem, name, parent
	 * code, value and detail pairs. Null input, or a missing or empty outer tag, yields an empty
	 * list.
	 */
	public static List<CampoValor> getListaRelacionamentoCampos(String xml) {
		List<CampoValor> lista = new ArrayList<CampoValor>();
		if ((xml != null) && (!Funcoes.textoVazio(StringUtil.getValor(xml, EXPORTAR_NEFRODATA)))) {
			String[] campos = StringUtil.getValores(StringUtil.getValor(xml, EXPORTAR_NEFRODATA), "campo");
			for (String s : campos) {
				int ordem = StringUtil.getInt(s,"ordem");
				String nome = StringUtil.getValor(s,"nome");
				String pai = StringUtil.getValor(s,TAG_PAI);
				String valor = StringUtil.getValor(s,"valor");
				String detalhes = StringUtil.getValor(s,"camposdetalhes");
				ArrayList<CampoDetalhe> d = new ArrayList<CampoDetalhe>();
				if (!Funcoes.textoVazio(detalhes)) {
					String[] camposDetalhes = StringUtil.getValores(detalhes, "campodetalhe");
					for (String x : camposDetalhes) {
						d.add(new CampoDetalhe(StringUtil.getValor(x, "valordetalhe"), StringUtil.getValor(x, "trocadetalhe")));
					}
				}
				lista.add(new CampoValor(ordem,nome,valor,pai,d));
			}
		}
		// Sorts ascending by ordem. Collections.sort is stable, so rows with equal ordem keep
		// their order in the text. Example: ordem 2, 0, 1 becomes 0, 1, 2.
		Collections.sort(lista, new Comparator() {
			
			@Override
			public int compare(Object o1, Object o2) {
				int ordem1 = ((CampoValor)o1).getOrdem();
				int ordem2 = ((CampoValor)o2).getOrdem(); 
				return (ordem1 > ordem2 ? 1 : (ordem1 < ordem2 ? -1 : 0));
			}
		});
		return lista;
	}

	/**
	 * Routes the buttons. The two local OK buttons edit the grids. The dialog's OK button closes
	 * through the superclass only after both checks pass. Any other source, such as cancel, goes
	 * straight to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == buttonOKCampo) {
			adicionar();
		} else if (e.getSource() == buttonOKDetalhes) {
			adicionaDetalhes();
		} else if (e.getSource() == buttonOK) {
			if (!validarAssociacaoCodigo(CODIGO_PAI)) {
				return;
			}
			// A parent code with no mapped field is refused. With no rows, getXml writes no campo
			// element, so the code would not be stored anywhere.
			if (modelo.getRowCount() <= 0 && !Funcoes.textoVazio(textPaiImportacao)){
				Funcoes.mensagem(this, "Código pai da importação não pode ser configurado sem associação de campos.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textAlternativo);
				return;
			}else{
				super.actionPerformed(e);	
			}
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * In edit mode, both columns of the chosen row are overwritten and its details list is kept.
	 * Otherwise a new row with an empty details list is added only if the field is not already in
	 * column 0. A duplicate is ignored without notice, but the text field is still cleared.
	 */
	private void adicionar() {
		if(editandoLinha > -1){
			modelo.setValueAt(textAlternativo.getText(), editandoLinha, COLUNA_ALTERNATIVO);
			modelo.setValueAt(comboCampos.getSelectedItem().toString(), editandoLinha, COLUNA_CAMPO);
			editandoLinha = -1;
		} else {
			if (modelo.localizar(0, comboCampos.getSelectedItem().toString()) < 0) {
				modelo.addLine(new Object[] { comboCampos.getSelectedItem().toString(), textAlternativo.getText(), new ArrayList<CampoDetalhe>() });
			} 
		}
		textAlternativo.clear();
		ScreenUtil.requisitarFoco(comboCampos);
	}
	
	// Verifica se o código pai informado já está associado a outro exame.
	private boolean validarAssociacaoCodigo(Integer tipo) {
		// Queries the default branch for other exams whose export text in examelayoutmetodo
		// contains the same parent tag; if any are found, it shows a warning and returns false.
		// With an empty parent code the pattern stays null, so the ilike comparison matches no row
		// and the check passes. A failing query is logged and also ends in true, so OK still
		// closes.
		try{
	        StringBuilder buf = new StringBuilder();
	        buf.append(" select distinct a.exa_codigo as codigoExame ");
	        buf.append("       ,a.mco_codigo as codigoMaterial ");
	        buf.append("   from examematcoleta a ");
	        buf.append("   join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
	        buf.append("   left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
	        buf.append("         and b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim ");
	        buf.append("         and b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo ");
	        buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
	        
	        String codigoLike = null;
	        if ((tipo.equals(CODIGO_PAI)) && (!Funcoes.textoVazio(textPaiImportacao.getText()))) {
	        	// The pattern is the full tag built by StringUtil.getTag, so it matches the parent
	        	// element as getXml writes it rather than the bare code. Single quotes are doubled
	        	// because the text is concatenated into the SQL.
	        	codigoLike = "'%" + StringUtil.getTag(TAG_PAI, textPaiImportacao.getText()).replace("'", "''") + "%'";
	        } 
	        
	        buf.append(" and c.elm_exportartexto ilike ").append(codigoLike);
	        buf.append(" and c.elm_exportartexto is not null and c.elm_exportartexto <> '' ");
	        // String.valueOf turns a null exam code into the text null, which is still quoted and
	        // escaped before it is compared.
	        buf.append(" and a.exa_codigo  <> '"+String.valueOf(codigoExameBarra).replace("'", "''")+"' ");

	        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

	        ArrayList<String> codigos = new ArrayList<String>();
	        
	        int pos = -1;

	        // Each result row becomes one Exame and Material line for the warning text.
	        while (rs.next()) {
	        	pos++;
	        	codigos.add("Exame: "+rs.getString("codigoExame")+" | Material: "+rs.getString("codigoMaterial")+"\n");
	        }
	        
	        String msg = StringUtil.implode(codigos, " ");
	        
	        if (!codigos.isEmpty() && tipo.equals(CODIGO_PAI)) {
	        	Funcoes.mensagem(this, ("O código pai: ( "+textPaiImportacao.getText()+" ) já está sendo usado pelo(s) exame(s): \n").concat(msg), Funcoes.MENSAGEM_AVISO);
	        	ScreenUtil.requisitarFoco(textPaiImportacao);
	        	return false;
	        }
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível validar associação.", e.getStackTrace());
		}
		return true;
	}

	/**
	 * Adds a detail pair to the selected main row's list and to the details grid together, so both
	 * stay in step. Nothing is added when no main row is selected or when the value already
	 * appears in the details grid's first column. The inputs are cleared in every case.
	 */
	@SuppressWarnings("unchecked")
	private void adicionaDetalhes() {
		
		if ((table.getSelectedRow() > -1) && (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null) && (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) instanceof ArrayList)) {
			if (modeloDetalhes.localizar(0, textValor.getText()) < 0) {
				ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES);
				detalhes.add(new CampoDetalhe(textValor.getText(), textTroca.getText()));
				modeloDetalhes.addLine(new String[] { textValor.getText(), textTroca.getText() });
			}
		}
		textValor.clear();
		textTroca.clear();
		ScreenUtil.requisitarFoco(textValor);
	}
}
