/*
 * Lays out each billing table row as a Swing panel and lets the user edit it in place. A row is
 * either a requisition, shown with its exams and materials, or a grand-total row. The table's
 * renderer and editor calls branch on the value's type and rebuild the panel with GridBagLayout.
 * They also set the row height from the number of lines drawn. Buttons and check boxes flip flags
 * directly on the row objects, then stop editing so the table repaints with the new layout; check
 * boxes also notify SelecaoListener instances, which share the panel's listenerList with the cell
 * editor listeners.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A single panel that serves as both renderer and editor for every row of the table. While a row is
 * being edited, the other rows are painted by a second panel of this class. Each call rebuilds its
 * children for the row's value, so no row state lives in the child components between calls.
 */
public class EditorDadosFaturamentoRemover extends JPanel implements TableCellEditor, TableCellRenderer {

	/**
	 * Row colours chosen in atualizaDados: the pale yellow fills the background of unselected rows
	 * whose data reports problems, the purple marks exams with no AMB code, red marks requisitions
	 * that owe a guide, gray marks exams with a deadline reason (it wins over purple), and magenta
	 * is the border of unchecked guides.
	 */
	public static final Color COR_INCOMPLETO_REQUISICAO = new Color(255, 255, 191, 255);
	public static final Color COR_INCOMPLETO_EXAME = new Color(153, 100, 255, 255);
	public static final Color COR_DEVE_GUIA = Color.RED;
	public static final Color COR_MOTIVO_PRAZO = Color.GRAY;
	public static final Color COR_SEM_CONFERENCIA = Color.MAGENTA;

	/**
	 * Shows "-" when the requisition is expanded and "+" otherwise; its text is reset on every
	 * rebuild.
	 */
	JButton buttonRequisicao = new JButton("+");
	private JLabel labelRequisicao = new JLabel();
	private JLabel labelData = new JLabel();
	private JLabel labelNome = new JLabel();
	private JLabel labelConvenio = new JLabel();
	private JLabel labelMatricula = new JLabel();
	private JLabel labelSubtotal = new JLabel("Subtotal");
	private JLabel labelTotalCH = new JLabel();
	private JLabel labelTotalValor = new JLabel();
	private JTable tabela;
	private JCheckBox checkRequisicao = new JCheckBox();

	/**
	 * Height arithmetic: the base height plus one line height and one gap for each exam or
	 * material line shown, plus 5 at the end. Example: two exams expanded, one showing three
	 * materials, gives 30 + 5 × 16 = 110, so the row height is 115.
	 */
	private final int TAMANHO_INICIAL = 30;
	private final int TAMANHO_LINHA = 15;
	private final int TAMANHO_ENTRE_LINHAS = 1;

	private boolean showCheckBox = true;
	/**
	 * Second panel created lazily; it paints the other rows while this instance is the table's
	 * active editor.
	 */
	private EditorDadosFaturamentoRemover renderizador;

	/**
	 * Default label colour captured once. It is needed to restore labels after a red row, because
	 * the same label objects are reused for every row.
	 */
	private Color corFrente;
	/**
	 * Plain size-10 font in the label's family. The field initialiser can read labelRequisicao
	 * because that field is declared and initialised earlier.
	 */
	private Font fonte = new Font(labelRequisicao.getFont().getName(), Font.PLAIN, 10);

	public EditorDadosFaturamentoRemover(JTable tabela, boolean showCheckBox) {
		// Starting height only; every rebuild replaces it with the computed panel height.
		this.setPreferredSize(new Dimension(10, TAMANHO_INICIAL));
		this.showCheckBox = showCheckBox;
		this.tabela = tabela;
		this.setLayout(new GridBagLayout());

		corFrente = labelRequisicao.getForeground();
		labelRequisicao.setFont(fonte);
		labelData.setFont(fonte);
		labelNome.setFont(fonte);
		labelConvenio.setFont(fonte);
		labelMatricula.setFont(fonte);

		checkRequisicao.setBounds(1, 3, TAMANHO_LINHA, TAMANHO_LINHA - TAMANHO_ENTRE_LINHAS);
		checkRequisicao.setOpaque(false);
		checkRequisicao.setMargin(new Insets(0, 0, 0, 0));

		buttonRequisicao.setBounds(1, 3, TAMANHO_LINHA - 1, TAMANHO_LINHA - 1);
		buttonRequisicao.setMargin(new Insets(0, 0, 0, 0));


		// Toggles expansion of the requisition at the selected row, read from column 0 of the
		// model, then stops editing so the row is re-rendered at its new height. With no selected
		// row it only stops editing.
		buttonRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (EditorDadosFaturamentoRemover.this.tabela.getSelectedRow() > -1) {
					DadosFaturamento dados = (DadosFaturamento)EditorDadosFaturamentoRemover.this.tabela.getModel().getValueAt(EditorDadosFaturamentoRemover.this.tabela.getSelectedRow(), 0);
					dados.setRequisicaoExpandida(!dados.getRequisicaoExpandida());
				}
				stopCellEditing();
			}
		});

		// Toggling the requisition copies the new flag to every exam, so all exam check boxes
		// follow it. Listeners are notified after editing stops, when the flags are already
		// updated.
		checkRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (EditorDadosFaturamentoRemover.this.tabela.getSelectedRow() > -1) {
					DadosFaturamento dados = (DadosFaturamento)EditorDadosFaturamentoRemover.this.tabela.getModel().getValueAt(EditorDadosFaturamentoRemover.this.tabela.getSelectedRow(), 0);
					dados.setFaturar(!dados.getFaturar());
					/* Marca todos os exames */
					for (int i = 0; i < dados.getExamesCount(); i++)
						dados.getExame(i).setFaturar(dados.getFaturar());
				}
				stopCellEditing();
				fireSelecionado();
			}
		});
	}
	/**
	 * Header at grid row 0 uses columns 0 check box, 1 requisition, 2 date, 3–4 name, 5 agreement,
	 * 6 enrolment, 7 expand button. Exam lines follow from grid row 1, material lines under their
	 * exam, and the subtotal line last. contaLinha tracks grid rows while tamanhoPainel tracks
	 * pixels.
	 */
	private void atualizaDados(DadosFaturamento dados, JTable table, int row, boolean isSelected, boolean isEditing) {
		// The one panel is reused for every row, so its children must be cleared first or
		// components would pile up across calls.
		removeAll();

		GridBagConstraints constraints = new GridBagConstraints();
		int tamanhoPainel = TAMANHO_INICIAL;
		int contaLinha = 0;

		labelRequisicao.setText(Funcoes.preencheZero(String.valueOf(dados.getRequisicao()), 8));
		labelData.setText(Funcoes.formataData("dd/MM", dados.getDataRequisicao()));
		// Only "T" selects the holder's name; any other value shows the patient's name.
		if (dados.getTitularDependente().equals("T")) {
			labelNome.setText(dados.getNomeTitular());
		} else {
			labelNome.setText(dados.getNomePaciente());
		}
		labelConvenio.setText(dados.getConvenioFantasia());
		labelMatricula.setText(dados.getMatricula());

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 4, 0, 0);
		checkRequisicao.setPreferredSize(new Dimension(TAMANHO_LINHA, TAMANHO_LINHA - TAMANHO_ENTRE_LINHAS));
		checkRequisicao.setMinimumSize(new Dimension(TAMANHO_LINHA, TAMANHO_LINHA - TAMANHO_ENTRE_LINHAS));
		// When check boxes are hidden, column 0 stays empty and the labels still start at column
		// 1.
		if (showCheckBox)
			add(checkRequisicao, constraints);

		constraints.gridx++;
		add(labelRequisicao, constraints);

		constraints.gridx++;
		add(labelData, constraints);

		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		// The name spans columns 3 and 4 and takes all spare width (weightx 1), which is why the
		// next step advances gridx by 2.
		constraints.gridwidth = 2;
		add(labelNome, constraints);

		constraints.gridx += 2;
		constraints.weightx = 0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		// Agreement and enrolment are fixed at 80 px wide, with the name's height. Setting min and
		// max to the same size stops GridBagLayout from stretching or shrinking them.
		labelConvenio.setPreferredSize(new Dimension(80, (int)labelNome.getPreferredSize().getHeight()));
		labelConvenio.setMinimumSize(labelConvenio.getPreferredSize());
		labelConvenio.setMaximumSize(labelConvenio.getPreferredSize());
		add(labelConvenio, constraints);

		constraints.gridx++;
		labelMatricula.setPreferredSize(new Dimension(80, (int)labelNome.getPreferredSize().getHeight()));
		labelMatricula.setMinimumSize(labelMatricula.getPreferredSize());
		labelMatricula.setMaximumSize(labelMatricula.getPreferredSize());
		add(labelMatricula, constraints);

		constraints.gridx++;
		// The expand button sits at the right edge of column 7.
		constraints.anchor = GridBagConstraints.EAST;

		buttonRequisicao.setPreferredSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
		buttonRequisicao.setMinimumSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
		add(buttonRequisicao, constraints);

		// This font is also reused for each exam's expand button further down.
		Font font = new Font(buttonRequisicao.getFont().getName(), Font.PLAIN, 10);
		buttonRequisicao.setFont(font);
		buttonRequisicao.setText(dados.getRequisicaoExpandida()?"-":"+");
		checkRequisicao.setSelected(dados.getFaturar());

		// Setting the border to null on checked guides removes a magenta border left by a previous
		// row.
		setBorder(!dados.isGuiaConferida() ? BorderFactory.createLineBorder(COR_SEM_CONFERENCIA) : null);

		// Every header label copies the requisition label's colour; the else branch restores the
		// default after a red row.
		if (dados.getDeveGuia())
			labelRequisicao.setForeground(COR_DEVE_GUIA);
		else
			labelRequisicao.setForeground(corFrente);
		labelData.setForeground(labelRequisicao.getForeground());
		labelNome.setForeground(labelRequisicao.getForeground());
		labelConvenio.setForeground(labelRequisicao.getForeground());
		labelMatricula.setForeground(labelRequisicao.getForeground());

		// Exam lines are added only while the requisition is expanded; collapsed, the panel has
		// just the header and the subtotal.
		if (dados.getRequisicaoExpandida()) {
			for (int i = 0; i < dados.getExamesCount(); i++) {
				DadosExameFaturamento exame = dados.getExame(i);
				JLabel labelExame = new JLabel(exame.getCodigoExame());
				JLabel labelMaterial = new JLabel(exame.getAbreviaturaMaterial());
				JLabel labelDescricao =  new JLabel(exame.getNomeExame());
				JLabel labelCH = new JLabel(Funcoes.formataDecimal(exame.getValorCHExame().doubleValue()));
				// Value is rounded to the configured number of price decimals with the configured
				// rounding mode, then formatted with a pattern built from that same count.
				// Example: with two decimals and half-up rounding, 12.345 shows as 12.35.
				JLabel labelValor = new JLabel("R$ " + Funcoes.formataDecimal("0." + Funcoes.preencheZero("0", ParametrosGerais.getCasasPrecoExame()), exame.getValorExame().setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).doubleValue()));
				JLabel labelAMB = new JLabel(exame.getCodigoAMB());

				// An expanded exam shows its value minus its material value. The materials are
				// listed under it. Example: 50.00 with 12.00 of materials shows 38.
				if (exame.getExameExpandido()) {
					labelValor.setText("R$ " + Funcoes.formataDecimal(exame.getValorExame().subtract(exame.getValorMaterial()).doubleValue()));
				}

				labelCH.setHorizontalAlignment(JLabel.RIGHT);
				labelValor.setHorizontalAlignment(JLabel.RIGHT);

				labelExame.setFont(labelRequisicao.getFont());
				labelMaterial.setFont(labelRequisicao.getFont());
				labelDescricao.setFont(labelRequisicao.getFont());
				labelCH.setFont(labelRequisicao.getFont());
				labelValor.setFont(labelRequisicao.getFont());
				labelAMB.setFont(labelRequisicao.getFont());

				// Priority: a non-empty deadline reason gives gray even if the AMB code is empty;
				// only then does an empty AMB code give purple.
				if (!Funcoes.textoVazio(exame.getMotivoPrazo()))
					labelExame.setForeground(COR_MOTIVO_PRAZO);
				else if (Funcoes.textoVazio(exame.getCodigoAMB()))
					labelExame.setForeground(COR_INCOMPLETO_EXAME);
				else
					labelExame.setForeground(corFrente);
				labelMaterial.setForeground(labelExame.getForeground());
				labelDescricao.setForeground(labelExame.getForeground());
				labelCH.setForeground(labelExame.getForeground());
				labelValor.setForeground(labelExame.getForeground());
				labelAMB.setForeground(labelExame.getForeground());

				// Fixed widths keep the AMB and CH columns aligned from one exam line to the next.
				labelAMB.setPreferredSize(new Dimension(70, 10));
				labelCH.setPreferredSize(new Dimension(40, 10));

				// The constraints object is shared with the header and earlier lines, so every
				// property is reset here; otherwise the name's gridwidth 2 or a previous EAST
				// anchor would carry over.
				constraints.gridx = 0;
				constraints.gridy = ++contaLinha;
				constraints.weightx = 0;
				constraints.gridwidth = 1;
				constraints.anchor = GridBagConstraints.WEST;
				// A new check box per exam line keeps a reference to its exam, so the listener
				// knows which exam was clicked.
				CheckExame checkExame = new CheckExame();
				checkExame.setMargin(new Insets(0, 0, 0, 0));
				checkExame.setPreferredSize(new Dimension(TAMANHO_LINHA, TAMANHO_LINHA - TAMANHO_ENTRE_LINHAS));
				checkExame.setMinimumSize(new Dimension(TAMANHO_LINHA, TAMANHO_LINHA - TAMANHO_ENTRE_LINHAS));
				if (showCheckBox)
					add(checkExame, constraints);

				constraints.gridx = 1;
				add(labelExame, constraints);

				constraints.gridx = 2;
				add(labelMaterial, constraints);

				constraints.gridx = 3;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weightx = 1;
				add(labelDescricao, constraints);

				constraints.gridx = 4;
				constraints.fill = GridBagConstraints.NONE;
				constraints.weightx = 0;
				constraints.anchor = GridBagConstraints.EAST;
				add(labelAMB, constraints);

				constraints.gridx = 5;
				add(labelCH, constraints);

				constraints.gridx = 6;
				add(labelValor, constraints);

				checkExame.setExame(exame);
				checkExame.setOpaque(false);
				checkExame.setSelected(exame.getFaturar());

				// Flips the clicked exam, then sets the requisition's flag to true if at least one
				// exam is flagged. Example: unchecking the only checked exam of three unchecks the
				// requisition; checking any exam checks it.
				checkExame.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (((CheckExame)e.getSource()).getExame() != null) {
							CheckExame b = (CheckExame)e.getSource();
							b.getExame().setFaturar(!b.getExame().getFaturar());
						}

						// A requisicao fica marcada se ao menos um exame estiver marcado
						int linha = tabela.getSelectedRow();
						// The row is read through the view here, and only a DadosFaturamento is
						// updated; a total row is ignored.
						if (linha > -1 && tabela.getValueAt(linha, 0) instanceof DadosFaturamento) {
							DadosFaturamento f = (DadosFaturamento) tabela.getValueAt(linha, 0);
							boolean marcar = false;

							for (int i = 0; i < f.getExamesCount(); i++) {
								if (!marcar)
									marcar = f.getExame(i).getFaturar();
							}

							f.setFaturar(marcar);
						}

						stopCellEditing();
						fireSelecionado();
					}
				});

				// Only exams with materials get an expand button. It shares column 6 with the
				// value label: the button is anchored WEST and the value EAST, so they sit at
				// opposite edges of that cell.
				if (exame.getMateriaisCount() > 0) {
					BotaoExame buttonExame = new BotaoExame(exame.getExameExpandido()?"-":"+");
					buttonExame.setFont(font);
					buttonExame.setMargin(new Insets(0, 0, 0, 0));
					buttonExame.setExame(exame);

					// Toggles this exam's material list, then stops editing so the row is rebuilt
					// with the extra lines and height.
					buttonExame.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (((BotaoExame)e.getSource()).getExame() != null) {
								BotaoExame b = (BotaoExame)e.getSource();
								b.getExame().setExameExpandido(!b.getExame().getExameExpandido());
							}
							stopCellEditing();
						}
					});

					constraints.gridx = 6;
					constraints.anchor = GridBagConstraints.WEST;
					buttonExame.setPreferredSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
					buttonExame.setMinimumSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
					add(buttonExame, constraints);

					if (exame.getExameExpandido()) {
						// Material lines start at column 2 under the exam code. Their total is
						// quantity × unit value, e.g. 2 × 7.50 = 15.
						for (int j = 0; j < exame.getMateriaisCount(); j++) {
							DadosMaterialFaturamento materiais = exame.getMaterial(j);
							JLabel labelCodMaterial = new JLabel(String.valueOf(materiais.getCodigo()));
							JLabel labelDescMaterial = new JLabel(materiais.getDescricao());
							JLabel labelQtdeMaterial = new JLabel(Funcoes.formataDecimal(materiais.getQuantidade().doubleValue()));
							JLabel labelTotalMaterial = new JLabel(Funcoes.formataDecimal(materiais.getQuantidade().multiply(materiais.getValor()).doubleValue()));

							labelCodMaterial.setFont(labelRequisicao.getFont());
							labelDescMaterial.setFont(labelRequisicao.getFont());
							labelQtdeMaterial.setFont(labelRequisicao.getFont());
							labelTotalMaterial.setFont(labelRequisicao.getFont());

							constraints.gridx = 2;
							constraints.gridy = ++contaLinha;
							constraints.anchor = GridBagConstraints.WEST;
							add(labelCodMaterial, constraints);

							constraints.gridx = 3;
							constraints.fill = GridBagConstraints.HORIZONTAL;
							constraints.weightx = 1;
							add(labelDescMaterial, constraints);

							constraints.gridx = 4;
							constraints.fill = GridBagConstraints.NONE;
							constraints.weightx = 0;
							constraints.anchor = GridBagConstraints.EAST;
							add(labelQtdeMaterial, constraints);

							constraints.gridx = 5;
							add(labelTotalMaterial, constraints);

							// Each material line adds one line height plus the gap.
							tamanhoPainel += TAMANHO_LINHA + TAMANHO_ENTRE_LINHAS;
						}
					}
				}

				// Each exam line adds one line height plus the gap, whether or not its materials
				// are shown.
				tamanhoPainel += TAMANHO_LINHA + TAMANHO_ENTRE_LINHAS;
			}
		}

		// The subtotal sits on the grid row after the last exam or material line. The label spans
		// the free width of column 4 and is right-aligned against the totals.
		constraints.gridx = 4;
		constraints.gridy = ++contaLinha;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		labelSubtotal.setHorizontalAlignment(JLabel.RIGHT);
		add(labelSubtotal, constraints);

		labelTotalCH.setText(Funcoes.formataDecimal(dados.getValorTotalCH().doubleValue()));
		// The requisition total always uses two decimals, while exam values use the configured
		// number of decimals; both use the configured rounding mode.
		labelTotalValor.setText("R$ " + Funcoes.formataDecimal("0.00",dados.getValorTotal().setScale(2, ParametrosGerais.getArredondamentoPrecoExame()).doubleValue()));
		labelSubtotal.setFont(labelRequisicao.getFont());
		labelTotalCH.setFont(labelRequisicao.getFont());
		labelTotalValor.setFont(labelRequisicao.getFont());
		constraints.gridx = 5;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.anchor = GridBagConstraints.EAST;
		add(labelTotalCH, constraints);

		constraints.gridx = 6;
		add(labelTotalValor, constraints);
		// The height is set only when it differs, because setRowHeight makes the table relayout
		// and repaint. Rendering would otherwise keep scheduling new paints. Example: a collapsed
		// row is 30 + 5 = 35.
		if (table.getRowHeight(row) != tamanhoPainel + 5) {
			table.setRowHeight(row, tamanhoPainel + 5);
			setPreferredSize(new Dimension(20, tamanhoPainel + 5));
			revalidate();
		}

		// The yellow fill applies only to unselected rows; selected rows keep the selection colour
		// set earlier by marcaSelecao.
		if (!isSelected && dados.haProblemas()) {
			setBackground(COR_INCOMPLETO_REQUISICAO);
			setOpaque(true);
		}
	}

	/**
	 * Two columns: captions in column 0 and values in column 1. The materials, increase, discount,
	 * additional and collection lines appear only when their amount is above zero. Height starts
	 * at 105, adds 15 per optional line and 30 for a message. Example: materials and collection
	 * positive give 135, so the row is 140.
	 */
	private void atualizaTotalGeral(DadosTotalGeral total, JTable table, int row, boolean isSelected) {
		removeAll();

		GridBagConstraints cons = new GridBagConstraints();
		int tamanhoPainel = 105;

		// Unlike the requisition layout, these labels are new on every call; this labelSubtotal
		// hides the field of the same name.
		JLabel labelQtdeRequisicoes = new JLabel("Quantidade de requisições:");
		JLabel labelVQtdeRequisicoes = new JLabel(String.valueOf(total.getQtdeRequisicoes()));
		JLabel labelQtdeExames = new JLabel("Quantidade de exames:");
		JLabel labelVQtdeExames = new JLabel(String.valueOf(total.getQtdeExames()));
		JLabel labelTotalExames = new JLabel("Total exames:");
		JLabel labelVTotalExames = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalExames().doubleValue()));
		JLabel labelTotalExamesCH = new JLabel("Total exames (CH):");
		JLabel labelVTotalExamesCH = new JLabel(Funcoes.formataDecimal(total.getTotalExamesCH().doubleValue()));
		JLabel labelTotalMateriais = new JLabel("Total materiais:");
		JLabel labelVTotalMateriais = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalMateriais().doubleValue()));
		JLabel labelSubtotal = new JLabel("Subtotal:");
		// Subtotal is computed here as exams plus materials, e.g. 100.00 + 20.00 = 120.00.
		JLabel labelVSubtotal = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalExames().add(total.getTotalMateriais()).doubleValue()));
		JLabel labelDesconto = new JLabel("Desconto:");
		JLabel labelVDesconto = new JLabel(Funcoes.formataDecimal(total.getPercentualBonus().doubleValue()) + "%");
		JLabel labelAcrescimo = new JLabel("Acréscimo:");
		JLabel labelVAcrescimo = new JLabel(Funcoes.formataDecimal(total.getPercentualAcrescimo().doubleValue()) + "%");
		JLabel labelAdicional = new JLabel("Adicional:");
		JLabel labelVAdicional = new JLabel("R$ " + Funcoes.formataDecimal(total.getAdicional().doubleValue()));
		JLabel labelDespesas = new JLabel("Despesas de cobrança:");
		JLabel labelVDespesas = new JLabel("R$ " + Funcoes.formataDecimal(total.getCobranca().doubleValue()));
		JLabel labelTotalGeral = new JLabel("Total geral:");
		JLabel labelVTotalGeral = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotal().doubleValue()));

		labelQtdeRequisicoes.setHorizontalAlignment(JLabel.RIGHT);
		labelQtdeExames.setHorizontalAlignment(JLabel.RIGHT);
		labelTotalExames.setHorizontalAlignment(JLabel.RIGHT);
		labelTotalExamesCH.setHorizontalAlignment(JLabel.RIGHT);
		labelTotalMateriais.setHorizontalAlignment(JLabel.RIGHT);
		labelSubtotal.setHorizontalAlignment(JLabel.RIGHT);
		labelDesconto.setHorizontalAlignment(JLabel.RIGHT);
		labelAcrescimo.setHorizontalAlignment(JLabel.RIGHT);
		labelAdicional.setHorizontalAlignment(JLabel.RIGHT);
		labelDespesas.setHorizontalAlignment(JLabel.RIGHT);
		labelTotalGeral.setHorizontalAlignment(JLabel.RIGHT);
		labelVQtdeRequisicoes.setHorizontalAlignment(JLabel.RIGHT);
		labelVQtdeExames.setHorizontalAlignment(JLabel.RIGHT);
		labelVTotalExames.setHorizontalAlignment(JLabel.RIGHT);
		labelVTotalExamesCH.setHorizontalAlignment(JLabel.RIGHT);
		labelVTotalMateriais.setHorizontalAlignment(JLabel.RIGHT);
		labelVSubtotal.setHorizontalAlignment(JLabel.RIGHT);
		labelVDesconto.setHorizontalAlignment(JLabel.RIGHT);
		labelVAcrescimo.setHorizontalAlignment(JLabel.RIGHT);
		labelVAdicional.setHorizontalAlignment(JLabel.RIGHT);
		labelVDespesas.setHorizontalAlignment(JLabel.RIGHT);
		labelVTotalGeral.setHorizontalAlignment(JLabel.RIGHT);

		labelQtdeRequisicoes.setFont(fonte);
		labelQtdeExames.setFont(fonte);
		labelTotalExames.setFont(fonte);
		labelTotalExamesCH.setFont(fonte);
		labelTotalMateriais.setFont(fonte);
		labelSubtotal.setFont(fonte);
		labelDesconto.setFont(fonte);
		labelAcrescimo.setFont(fonte);
		labelAdicional.setFont(fonte);
		labelDespesas.setFont(fonte);
		labelTotalGeral.setFont(fonte);
		labelVQtdeRequisicoes.setFont(fonte);
		labelVQtdeExames.setFont(fonte);
		labelVTotalExames.setFont(fonte);
		labelVTotalExamesCH.setFont(fonte);
		labelVTotalMateriais.setFont(fonte);
		labelVSubtotal.setFont(fonte);
		labelVDesconto.setFont(fonte);
		labelVAcrescimo.setFont(fonte);
		labelVAdicional.setFont(fonte);
		labelVDespesas.setFont(fonte);
		labelVTotalGeral.setFont(fonte);

		int contaLinha = 0;
		labelQtdeRequisicoes.setFont(fonte);
		cons.gridx = 0;
		cons.gridy = contaLinha;
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		add(labelQtdeRequisicoes, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelQtdeExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalExamesCH, cons);

		// Zero or negative amounts leave their line out entirely, so later lines move up.
		if (total.getTotalMateriais().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelTotalMateriais, cons);
		}
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelSubtotal, cons);

		if (total.getPercentualAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelAcrescimo, cons);
		}
		if (total.getPercentualBonus().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelDesconto, cons);
		}
		if (total.getAdicional().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelAdicional, cons);
		}
		if (total.getCobranca().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelDespesas, cons);
		}
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalGeral, cons);

		//reintroduzindo a contagem
		contaLinha = 0;
		cons.gridx = 1;
		cons.gridy = contaLinha;
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		add(labelVQtdeRequisicoes, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVQtdeExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVTotalExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVTotalExamesCH, cons);

		if (total.getTotalMateriais().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVTotalMateriais, cons);
			tamanhoPainel += 15;
		}
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVSubtotal, cons);

		if (total.getPercentualAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVAcrescimo, cons);
			tamanhoPainel += 15;
		}
		if (total.getPercentualBonus().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVDesconto, cons);
			tamanhoPainel += 15;
		}
		if (total.getAdicional().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVAdicional, cons);
			tamanhoPainel += 15;
		}
		if (total.getCobranca().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVDespesas, cons);
			tamanhoPainel += 15;
		}
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVTotalGeral, cons);

		// Transparent button-sized placeholder in column 2 on the total line's grid row.
		cons.gridx = 2;
		cons.weightx = 0;
		cons.fill = GridBagConstraints.NONE;
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setPreferredSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
		p.setMinimumSize(new Dimension(TAMANHO_LINHA - 1, TAMANHO_LINHA - 1));
		add(p, cons);

		// A non-empty message is shown under the totals in a read-only, unfocusable text area. It
		// spans both columns and takes vertical slack (weighty 1), anchored at the top left.
		if (!Funcoes.textoVazio(total.getMensagem())) {
			cons.gridx = 0;
			contaLinha++;
			cons.gridy = contaLinha;
			cons.gridwidth = 2;
			cons.weightx = 1;
			cons.weighty = 1;
			cons.anchor = GridBagConstraints.NORTHWEST;
			JTextArea txt = new JTextArea();
			txt.setFont(fonte);
			txt.setFocusable(false);
			txt.setEditable(false);
			txt.setBorder(null);
			txt.setText(total.getMensagem());
			txt.setOpaque(false);

			add(txt, cons);
			tamanhoPainel += 30;
		}


		// Same height rule as requisition rows: the row is resized only when the computed height
		// changes.
		if (table.getRowHeight(row) != tamanhoPainel + 5) {
			table.setRowHeight(row, tamanhoPainel + 5);
			setPreferredSize(new Dimension(20, tamanhoPainel + 5));
			revalidate();
		}
	}
	/**
	 * The edited row is always painted as selected. Values of any other type leave the panel's
	 * children as the previous call left them. If the table lacks focus, the row is selected and
	 * focus requested so the header listeners find a selected row.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		marcaSelecao(table, true);
		if (value instanceof DadosFaturamento) {
			DadosFaturamento d = (DadosFaturamento) value;
			atualizaDados(d, table, row, isSelected, true);
		} else if (value instanceof DadosTotalGeral) {
			atualizaTotalGeral((DadosTotalGeral)value, table, row, isSelected);
		}

		if (!table.hasFocus()) {
			table.setRowSelectionInterval(row, row);
			table.requestFocus();
		}
		return this;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// This panel is the component inside the table while editing. Rebuilding it to paint
		// another row would replace the edited row's buttons, so painting goes to the second panel
		// instead.
		if (table.isEditing() && table.getCellEditor() == this) {
			if (renderizador == null)
				renderizador = new EditorDadosFaturamentoRemover(tabela, showCheckBox);
			return renderizador.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		marcaSelecao(table, isSelected);
		if (value instanceof DadosFaturamento) {
			DadosFaturamento d = (DadosFaturamento) value;
			atualizaDados(d, table, row, isSelected, false);
		} else if (value instanceof DadosTotalGeral) {
			atualizaTotalGeral((DadosTotalGeral)value, table, row, isSelected);
		}
		return this;
	}
	/**
	 * The panel itself is returned; the listeners have already written changes into the row
	 * objects.
	 */
	public Object getCellEditorValue() {
		return this;
	}

	/**
	 * Any event starts editing, so a single click reaches the panel's buttons and check boxes.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	/**
	 * Always succeeds. Notifying the listeners lets the table end editing and repaint the row with
	 * its rebuilt layout.
	 */
	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}
	public void cancelCellEditing() {
		fireEditingCanceled();
	}
	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	/**
	 * Each listener receives its own ChangeEvent with this panel as the source.
	 */
	protected void fireEditingCanceled() {
		// Guaranteed to return a non-null array
		Object[] ouvintes = listenerList.getListeners(CellEditorListener.class);
		for (int i = 0; i < ouvintes.length; i++) {
			((CellEditorListener)ouvintes[i]).editingCanceled(new ChangeEvent(this));
		}
	}

	protected void fireEditingStopped() {
		// Guaranteed to return a non-null array
		Object[] ouvintes = listenerList.getListeners(CellEditorListener.class);
		for (int i = 0; i < ouvintes.length; i++) {
			((CellEditorListener)ouvintes[i]).editingStopped(new ChangeEvent(this));
		}
	}

	/**
	 * Unselected panels are transparent so the table background shows through, unless
	 * atualizaDados then fills them yellow.
	 */
	private void marcaSelecao(JTable table, boolean isSelected) {
		setOpaque(isSelected);
		if (isSelected)
			setBackground(table.getSelectionBackground());
	}

	/**
	 * Selection listeners share listenerList with the cell editor listeners and are told apart by
	 * the class key.
	 */
	public void addSelecaoListener(SelecaoListener l) {
		listenerList.add(SelecaoListener.class, l);
	}
	public void removeSelecaoListener(SelecaoListener l) {
		listenerList.remove(SelecaoListener.class, l);
	}

	/**
	 * Listeners are called in registration order, always after the row objects have been updated
	 * and editing stopped.
	 */
	private void fireSelecionado() {
		// Guaranteed to return a non-null array
		Object[] ouvintes = listenerList.getListenerList();
		// The list holds pairs of listener class and listener instance
		for (int i = 0; i <= ouvintes.length - 2; i += 2) {
			if (ouvintes[i] == SelecaoListener.class) {
				((SelecaoListener) ouvintes[i + 1]).selecionado();
			}
		}
	}
}
