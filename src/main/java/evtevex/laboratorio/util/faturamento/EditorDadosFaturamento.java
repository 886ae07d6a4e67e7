/*
 * Draws and edits one JTable cell of a billing list, where each cell holds either a requisition
 * (DadosFaturamento) or a grand-total summary (DadosTotalGeral). The same GridBagLayout panel is
 * rebuilt for whichever value it is given. As renderer and as editor, it clears its children,
 * re-adds labels, check boxes and +/- buttons on a shared column grid, and resizes the table row
 * to fit what it drew. Clicks on the embedded controls change flags on the selected row's data
 * objects, then call stopCellEditing so the table drops the editor and repaints from the changed
 * data. Check-box changes also notify SelecaoListener instances, which are kept beside the
 * CellEditorListener ones in the component's listenerList.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One instance serves as both renderer and editor, so its reused labels hold whichever row was
 * drawn last. Each render therefore starts by clearing and re-adding children instead of keeping
 * state per row.
 */
public class EditorDadosFaturamento extends JPanel implements TableCellEditor, TableCellRenderer {
	/**
	 * Pale yellow background shown on an unselected requisition for which haProblemas reports data
	 * problems.
	 */
	public static final Color COR_INCOMPLETO_REQUISICAO = new Color(255, 255, 191, 255);
	/**
	 * Foreground for requisitions and exams flagged by getDeveGuia. For exams, a non-empty
	 * motivoPrazo overrides it with COR_MOTIVO_PRAZO.
	 */
	public static final Color COR_DEVE_GUIA = Color.RED;
	public static final Color COR_MOTIVO_PRAZO = Color.GRAY;
	/**
	 * Border colour for a requisition whose guide is not conferred, applied only when
	 * isVerificarConferidos is set.
	 */
	public static final Color COR_SEM_CONFERENCIA = Color.MAGENTA;
	JButton buttonRequisicao = new JButton("+");
	private final JLabel labelTipoAlimento = new JLabel();
	private final JLabel labelRequisicao = new JLabel();
	private final JLabel labelData = new JLabel();
	private final JLabel labelConvenio = new JLabel();
	private final JLabel labelConvenioPrincipal = new JLabel();
	private final JLabel labelMatricula = new JLabel();
	private final JLabel labelSubtotal = new JLabel("Subtotal:");
	private final JLabel labelTotalCH = new JLabel();
	private final JLabel labelTotalValor = new JLabel();
	private final JLabel labelGuiaRequisicaoNomePaciente = new JLabel();
	private final JLabel labelMedico = new JLabel();
	private final JLabel labelCRMMedico = new JLabel();
	/**
	 * Table this editor is attached to. The listeners read its selected row to find the
	 * DadosFaturamento they change.
	 */
	private final JTable tabela;
	private final JCheckBox checkRequisicao = new JCheckBox();
	private final int TAMANHO_INICIAL = 55;
	private final int TAMANHO_LINHA = 15;
	private final int TAMANHO_ENTRE_LINHAS = 1;
	/**
	 * When false, the requisition and exam check boxes are left out and the other cells shift left
	 * so the later columns stay aligned.
	 */
	private boolean showCheckBox = true;
	/**
	 * Billing order code. E or C adds the doctor line to expanded requisitions; S, with filial
	 * type A, adds the per-area breakdown to the grand total.
	 */
	private String ordemFatura = null;
	/**
	 * Turns on the magenta border for unconferred guides in verificaConferidos.
	 */
	private boolean isVerificarConferidos = false;
	/**
	 * Default label foreground, captured at construction. It is needed to reset colours, because
	 * every render reuses the same label objects.
	 */
	private final Color corFrente;
	/**
	 * Plain 10-point font in the default label font family, shared by the header labels.
	 */
	private final Font fonte;

	public EditorDadosFaturamento(JTable tabela, boolean showCheckBox, String ordemFatura, boolean isVerificarConferidos) {
		this.showCheckBox = showCheckBox;
		this.ordemFatura = ordemFatura;
		this.isVerificarConferidos = isVerificarConferidos;
		fonte = new Font(labelRequisicao.getFont().getName(), Font.PLAIN, 10);

		this.tabela = tabela;
		setLayout(new GridBagLayout());
		// Read before any setForeground call, so it holds the look-and-feel default colour.
		corFrente = labelRequisicao.getForeground();
		// removeComponentes checks this name, so this label is the one child that stays in the
		// panel when it is cleared for the next requisition.
		labelTipoAlimento.setName("tipoRateio");
		labelTipoAlimento.setFont(new Font("DIALOG", Font.PLAIN, 15));
		labelRequisicao.setFont(fonte);
		labelData.setFont(fonte);
		labelGuiaRequisicaoNomePaciente.setFont(fonte);
		labelConvenio.setFont(fonte);
		labelConvenioPrincipal.setFont(fonte);
		labelMatricula.setFont(fonte);
		labelMedico.setFont(fonte);
		labelCRMMedico.setFont(fonte);
		Dimension d;
		// The check box and the button are pinned at 15 by 15 pixels so they fit the 15-pixel text
		// lines that the row-height arithmetic counts.
		checkRequisicao.setMinimumSize(d = new Dimension(15, 15));
		checkRequisicao.setPreferredSize(d);
		checkRequisicao.setOpaque(false);
		checkRequisicao.setMargin(new Insets(0, 0, 0, 0));
		buttonRequisicao.setMinimumSize(d = new Dimension(15, 15));
		buttonRequisicao.setPreferredSize(d);
		buttonRequisicao.setMargin(new Insets(0, 0, 0, 0));
		// Flips the expanded flag of the requisition at the selected row index. stopCellEditing
		// then makes the table re-render, so the exam lines appear or vanish and the row height is
		// recalculated.
		buttonRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (EditorDadosFaturamento.this.tabela.getSelectedRow() > -1) {
					DadosFaturamento dados = (DadosFaturamento)EditorDadosFaturamento.this.tabela.getModel().getValueAt(EditorDadosFaturamento.this.tabela.getSelectedRow(), 0);
					dados.setRequisicaoExpandida(!dados.getRequisicaoExpandida());
				}
				EditorDadosFaturamento.this.stopCellEditing();
			}
		});
		// Toggles billing for the selected requisition and copies the new value onto each of its
		// exams. For example, unticking a requisition with three exams unticks all three.
		// SelecaoListener instances are told afterwards through fireSelecionado.
		checkRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (EditorDadosFaturamento.this.tabela.getSelectedRow() > -1) {
					if (EditorDadosFaturamento.this.tabela.getModel().getValueAt(EditorDadosFaturamento.this.tabela.getSelectedRow(), 0) instanceof DadosFaturamento) {
						DadosFaturamento dados = (DadosFaturamento)EditorDadosFaturamento.this.tabela.getModel().getValueAt(EditorDadosFaturamento.this.tabela.getSelectedRow(), 0);
						dados.setFaturar(!dados.getFaturar());
						for (int i = 0; i < dados.getExamesCount(); i++) {
							dados.getExame(i).setFaturar(dados.getFaturar());
						}
					}
				}
				EditorDadosFaturamento.this.stopCellEditing();
				EditorDadosFaturamento.this.fireSelecionado();
			}
		});
	}

	/**
	 * Returns the requisition check box only while it is both visible and enabled, otherwise null,
	 * so callers must test for null.
	 */
	public JCheckBox getCheckBoxRequisicao() {
		if ((checkRequisicao.isVisible()) && (checkRequisicao.isEnabled())) {
			return checkRequisicao;
		}
		return null;
	}

	/**
	 * Only stores the flag. The layout changes on the next render, because atualizaDados reads the
	 * flag each time.
	 */
	public void setCheckBoxVisivel(boolean isVisivel) {
		showCheckBox = isVisivel;
	}

	/**
	 * Forces the selected requisition open, unlike the + button, which toggles. It then ends
	 * editing so the table redraws the row. Rows holding other value types are left untouched.
	 */
	public void expandir() {
		if (tabela.getSelectedRow() > -1) {
			if (tabela.getModel().getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento) {
				DadosFaturamento dados = (DadosFaturamento)tabela.getModel().getValueAt(tabela.getSelectedRow(), 0);
				dados.setRequisicaoExpandida(true);
			}
		}
		stopCellEditing();
	}

	/**
	 * Counterpart of expandir: forces the selected requisition closed and redraws.
	 */
	public void recolher() {
		if (tabela.getSelectedRow() > -1) {
			if (tabela.getModel().getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento) {
				DadosFaturamento dados = (DadosFaturamento)tabela.getModel().getValueAt(tabela.getSelectedRow(), 0);
				dados.setRequisicaoExpandida(false);
			}
		}
		stopCellEditing();
	}

	/**
	 * Entry point for drawing a requisition. It clears the panel; then, for filial type A with
	 * billing order S, it looks up the requisition's rateio code among the EnumTipoRateio values
	 * and draws the detailed layout for the matching value. If no value matches, the detailed
	 * layout is skipped and only the kept rateio label remains. Other filial types or orders go
	 * straight to the detailed layout with rateioEncontrado false.
	 */
	private void atualizaDados(DadosFaturamento dados, JTable table, int row, boolean isSelected, boolean isEditing) {
		removeComponentes(row);
		boolean rateioEncontrado = false;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 4, 0, 0);
		constraints.gridy = 0;
		constraints.weightx = 0D;
		constraints.fill = GridBagConstraints.NONE;
		dados.getExames();
		// Here the order code is compared case-sensitively with S, and it is read from the
		// requisition, not from the ordemFatura field.
		if ((Variaveis.tipoFilialPadrao.equals("A")) && ("S".equals(dados.getOrdemFatura()))) {
			EnumTipoRateio[] tiposRateio = EnumTipoRateio.values();

			for (EnumTipoRateio enumTipoRateio : tiposRateio) {
				if (dados.getTipoRateio() != null && dados.getTipoRateio().equals(enumTipoRateio.getCodigo())) {
					rateioEncontrado = true;
					// For a rateio requisition, the description label is added at the top.
					// removeComponentes keeps this label, so for a requisition that is not a
					// rateio it has to be removed explicitly.
					if (dados.isRateio() && !EnumTipoRateio.getCodigo(labelTipoAlimento.getText()).equals(dados.getTipoRateio())) {
						constraints = adicionaLabel(constraints, EnumTipoRateio.getDescricao(enumTipoRateio.getCodigo()));
					} else if (!dados.isRateio()) {
						remove(labelTipoAlimento);
					} else {
						constraints = adicionaLabel(constraints, EnumTipoRateio.getDescricao(enumTipoRateio.getCodigo()));
					}
					// When the rateio label was added, the constraints now point one row below it,
					// so the requisition header starts underneath.
					atualizaDados(dados, table, row, isSelected, isEditing, constraints, rateioEncontrado);
				}
			}
		} else {
			atualizaDados(dados, table, row, isSelected, isEditing, constraints, false);
		}
	}

	/**
	 * Puts the rateio label on the current row across two columns, then resets the width to one
	 * and moves down a row. Callers must use the returned constraints so later rows do not overlap
	 * the label.
	 */
	private GridBagConstraints adicionaLabel(GridBagConstraints constraints, String descricao) {
		labelTipoAlimento.setText(descricao);
		constraints.gridwidth = 2;
		add(labelTipoAlimento, constraints);
		constraints.gridwidth = 1;
		constraints.gridy++;
		return constraints;
	}

	/**
	 * Removes every child except a component named tipoRateio. Unnamed components are removed too,
	 * which covers the labels and the per-exam controls created on each render.
	 */
	private void removeComponentes(int row) {
		Component[] componentes = getComponents();
		boolean labelAtivo = false;
		for (Component component : componentes) {
			if (component.getName() == null || !component.getName().equals("tipoRateio")) {
				remove(component);
			}
		}
	}

	/**
	 * Builds the requisition layout on a grid of columns 0 to 11 and sets the row height. The
	 * header always puts the date at column 4, the patient name at 5 to 10 and the +/- button at
	 * 11, whether or not the check box occupies column 0. Exam lines put material at 3,
	 * description at 4 to 6, guide at 7, AMB at 8, CH at 9, value at 10 and the exam button at 11.
	 * Material lines and the subtotal line reuse columns 9 and 10.
	 */
	private void atualizaDados(DadosFaturamento dados, JTable table, int row, boolean isSelected, boolean isEditing, GridBagConstraints constraints, boolean rateioEncontrado) {
		// Height accumulator: 55 for the header lines, +15 for the principal-convenio line, +15
		// for the doctor line and +16 per exam or material line; the row gets this plus 5.
		// Example: an expanded requisition with a different principal convenio and three exams,
		// one of them expanded with two materials, gives 55 + 15 + 3×16 + 2×16 = 150, so a
		// 155-pixel row.
		int tamanhoPainel = 55;
		Font fonteAtual = new Font(buttonRequisicao.getFont().getName(), Font.PLAIN, 10);
		Color corAtual = null;
		// Texts are filled before the branch below, so the reused labels hold this requisition's
		// values even when they are not added.
		preencheDados(dados);
		// For filial type A with order S, the layout is drawn only when a rateio code was matched.
		if (!Variaveis.tipoFilialPadrao.equals("A") || !"S".equalsIgnoreCase(dados.getOrdemFatura()) || rateioEncontrado) {
			checkRequisicao.setSelected(dados.getFaturar());
			Dimension d;
			checkRequisicao.setPreferredSize(d = new Dimension(15, 15));
			checkRequisicao.setMinimumSize(d);
			// With the check box, column 0 holds it and the requisition code spans 1 to 2. Without
			// it, the code spans 0 to 2. Both branches leave gridx at 3.
			if (showCheckBox) {
				constraints.gridwidth = 1;
				add(checkRequisicao, constraints);
				constraints.gridx++;
				constraints.gridwidth = 2;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				labelRequisicao.setHorizontalAlignment(SwingConstants.RIGHT);
				labelRequisicao.setToolTipText("c\u00F3digo da requisi\u00E7\u00E3o");
				add(labelRequisicao, constraints);
				constraints.gridx += 2;
			} else {
				constraints.gridwidth = 3;
				labelRequisicao.setHorizontalAlignment(SwingConstants.RIGHT);
				labelRequisicao.setToolTipText("c\u00F3digo da requisi\u00E7\u00E3o");
				add(labelRequisicao, constraints);
				constraints.gridx += 3;
			}
			constraints.gridwidth = 1;
			// This extra step skips column 3, which puts the date at column 4 in both variants.
			constraints.gridx++;
			labelData.setToolTipText("data da requisi\u00E7\u00E3o");
			add(labelData, constraints);
			constraints.gridx++;
			constraints.gridwidth = 6;
			// Weight 1 makes the patient name take the spare width, which pushes the +/- button to
			// the right edge.
			constraints.weightx = 1D;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			labelGuiaRequisicaoNomePaciente.setToolTipText("nome do paciente");
			add(labelGuiaRequisicaoNomePaciente, constraints);
			constraints.gridx += 6;
			constraints.gridwidth = 1;
			constraints.weightx = 0D;
			buttonRequisicao.setPreferredSize(d = new Dimension(15, 15));
			buttonRequisicao.setMinimumSize(d);
			buttonRequisicao.setFont(fonteAtual);
			buttonRequisicao.setHorizontalAlignment(SwingConstants.CENTER);
			// The text shows the available action: - collapses an expanded requisition and +
			// expands a collapsed one.
			buttonRequisicao.setText(dados.getRequisicaoExpandida() ? "-" : "+");
			add(buttonRequisicao, constraints);
			// Second line: the convenio name, followed by the matrícula when the requisition is
			// expanded.
			constraints.gridy++;
			if (showCheckBox) {
				constraints.gridx = 1;
				constraints.weightx = 1D;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.gridwidth = 7;
				labelConvenio.setMinimumSize(d = new Dimension(20, 15));
				labelConvenio.setToolTipText("fantasia do conv\u00EAnio");
				add(labelConvenio, constraints);
				constraints.gridx += 7;
			} else {
				constraints.gridx = 0;
				constraints.gridwidth = 8;
				constraints.weightx = 1D;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				labelConvenio.setToolTipText("fantasia do conv\u00EAnio");
				add(labelConvenio, constraints);
				constraints.gridx += 8;
			}
			// The matrícula, principal convenio and doctor appear only while the requisition is
			// expanded.
			if (dados.getRequisicaoExpandida()) {
				constraints.gridwidth = 3;
				constraints.weightx = 0D;
				labelMatricula.setPreferredSize(d = new Dimension(80, 15));
				labelMatricula.setMinimumSize(d);
				labelMatricula.setToolTipText("matr\u00EDcula do paciente");
				add(labelMatricula, constraints);
				// The principal-convenio line is added only when its code differs from the
				// requisition's own convenio code.
				if (dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal()) {
					constraints.gridy++;
					if (showCheckBox) {
						constraints.gridx = 1;
						constraints.weightx = 1D;
						constraints.fill = GridBagConstraints.HORIZONTAL;
						constraints.gridwidth = 7;
						labelConvenioPrincipal.setMinimumSize(d = new Dimension(20, 15));
						labelConvenioPrincipal.setToolTipText("nome do conv\u00EAnio principal");
						add(labelConvenioPrincipal, constraints);
						constraints.gridx += 7;
					} else {
						constraints.gridx = 0;
						constraints.gridwidth = 8;
						constraints.weightx = 1D;
						constraints.fill = GridBagConstraints.HORIZONTAL;
						labelConvenioPrincipal.setToolTipText("nome do conv\u00EAnio principal");
						add(labelConvenioPrincipal, constraints);
						constraints.gridx += 8;
					}
					tamanhoPainel += 15;
				}
				// Orders E and C, in either letter case, add a line with the doctor's name and
				// CRM.
				if ((this.ordemFatura != null) && ((this.ordemFatura.equalsIgnoreCase("E")) || this.ordemFatura.equalsIgnoreCase("C"))) {
					constraints.gridy++;
					constraints = adicionaCamposMedico(constraints);
					tamanhoPainel += 15;
				}
			}
			verificaConferidos(dados.isGuiaConferida());
			// The header colour is reset to the default first because the labels are reused. A
			// requisition that owes a guide turns them red.
			corAtual = corFrente;
			if (dados.getDeveGuia()) {
				corAtual = COR_DEVE_GUIA;
			}
			labelRequisicao.setForeground(corAtual);
			labelData.setForeground(corAtual);
			labelConvenio.setForeground(corAtual);
			labelMatricula.setForeground(corAtual);
			labelGuiaRequisicaoNomePaciente.setForeground(corAtual);

			if (dados.getRequisicaoExpandida()) {
				// One line per exam. Each line has freshly created labels and controls, so nothing
				// from the previous requisition carries over.
				for (int i = 0; i < dados.getExamesCount(); i++) {
					DadosExameFaturamento exame = dados.getExame(i);
					JLabel labelExame = new JLabel(exame.getCodigoExame());
					JLabel labelMaterial = new JLabel(exame.getAbreviaturaMaterial());
					JLabel labelDescricao = new JLabel(exame.getNomeExame());
					JLabel labelCH = new JLabel(Funcoes.formataDecimal(exame.getValorCHExame().doubleValue()));
					// Uses valorExame, falling back to valorTotalExame when valorExame is null.
					BigDecimal valorExame = exame.getValorExame() != null ? exame.getValorExame() : exame.getValorTotalExame();
					// A collapsed exam shows the exam value plus the material value, rounded to
					// the requisition's decimal places with its rounding mode. The format pattern
					// is built from the same count of places, so the digits shown match the scale.
					JLabel labelValor = new JLabel("R$ " + Funcoes.formataDecimal("0." + Funcoes.preencheZero("0", dados.getCasasDecimais()), valorExame.add(exame.getValorMaterial())
							.setScale(dados.getCasasDecimais(), dados.getTipoArredondamento()).doubleValue()));
					JLabel labelAMB = new JLabel(exame.getCodigoAMB());
					JLabel labelGuiaExame = new JLabel(exame.getCodigoGuia());
					// An expanded exam shows the exam value alone, because its materials are then
					// listed on their own lines with their own totals.
					if (exame.getExameExpandido()) {
						labelValor.setText("R$ " + Funcoes.formataDecimal("0." + Funcoes.preencheZero("0", dados.getCasasDecimais()), valorExame.setScale(dados.getCasasDecimais(),
								dados.getTipoArredondamento()).doubleValue()));
					}
					labelExame.setFont(fonteAtual);
					labelMaterial.setFont(fonteAtual);
					labelDescricao.setFont(fonteAtual);
					labelCH.setFont(fonteAtual);
					labelValor.setFont(fonteAtual);
					labelAMB.setFont(fonteAtual);
					labelGuiaExame.setFont(fonteAtual);

					// A non-empty motivoPrazo takes precedence over the owes-guide flag, so such
					// an exam is grey even when getDeveGuia is true. Otherwise the exam is red
					// when it owes a guide, else the default colour.
					if (!Funcoes.textoVazio(exame.getMotivoPrazo())) {
						corAtual = COR_MOTIVO_PRAZO;
					} else {
						if (exame.getDeveGuia()) {
							corAtual = COR_DEVE_GUIA;
						} else {
							corAtual = corFrente;
						}
					}
					labelExame.setForeground(corAtual);
					labelMaterial.setForeground(corAtual);
					labelDescricao.setForeground(corAtual);
					labelCH.setForeground(corAtual);
					labelValor.setForeground(corAtual);
					labelAMB.setForeground(corAtual);
					labelGuiaExame.setForeground(corAtual);
					// The fixed 40-pixel width keeps the CH column aligned from one exam line to
					// the next.
					labelCH.setPreferredSize(new Dimension(40, 15));
					constraints.gridy++;
					constraints.gridx = 1;
					constraints.weightx = 0D;
					constraints.anchor = GridBagConstraints.WEST;
					CheckExame checkExame = new CheckExame();
					checkExame.setMargin(new Insets(0, 0, 0, 0));
					checkExame.setPreferredSize(new Dimension(15, 15));
					checkExame.setMinimumSize(new Dimension(15, 15));
					// With check boxes, the check sits at column 1 and the code at 2. Without
					// them, a 20-pixel spacer sits at 0 and the code spans 1 to 2. Both variants
					// leave gridx at 3 for the material.
					if (showCheckBox) {
						constraints.gridwidth = 1;
						add(checkExame, constraints);

						constraints.gridx++;
						labelExame.setToolTipText("c\u00F3digo do exame");
						// Exams flagged by isProibido get a warning icon before the code.
						if (exame.isProibido()) {
							labelExame.setIcon(ImagemUtils.carregaImagemEvtevex("warning.png"));
						}
						labelExame.setHorizontalTextPosition(SwingConstants.RIGHT);
						add(labelExame, constraints);

						constraints.gridx++;
					} else {
						constraints.gridx = 0;
						constraints.gridwidth = 1;
						JLabel labelAux = new JLabel();
						labelAux.setPreferredSize(d = new Dimension(20, 15));
						labelAux.setMinimumSize(d);
						add(labelAux, constraints);

						constraints.gridwidth = 2;
						constraints.gridx++;
						labelExame.setToolTipText("c\u00F3digo do exame");
						if (exame.isProibido()) {
							labelExame.setIcon(ImagemUtils.carregaImagemEvtevex("warning.png"));
						}
						labelExame.setHorizontalTextPosition(SwingConstants.RIGHT);
						add(labelExame, constraints);

						constraints.gridwidth = 1;
						constraints.gridx += 2;
					}

					labelMaterial.setToolTipText("material do exame");
					add(labelMaterial, constraints);

					constraints.gridx++;
					constraints.fill = GridBagConstraints.HORIZONTAL;
					constraints.weightx = 1D;
					constraints.gridwidth = 3;
					labelDescricao.setToolTipText("descri\u00E7\u00E3o do exame");
					add(labelDescricao, constraints);

					constraints.gridx += 3;
					constraints.fill = GridBagConstraints.NONE;
					constraints.weightx = 0D;
					constraints.gridwidth = 1;
					constraints.anchor = GridBagConstraints.WEST;
					labelGuiaExame.setToolTipText("c\u00F3digo da guia do exame");
					add(labelGuiaExame, constraints);

					constraints.gridx++;
					constraints.anchor = GridBagConstraints.WEST;
					labelAMB.setToolTipText("c\u00F3digo AMB do exame");
					add(labelAMB, constraints);
					constraints.gridx++;
					// EAST right-aligns the amounts.
					constraints.anchor = GridBagConstraints.EAST;
					labelCH.setHorizontalAlignment(SwingConstants.RIGHT);
					labelCH.setToolTipText("valor CH  do exame");
					add(labelCH, constraints);
					constraints.gridx++;
					labelValor.setHorizontalAlignment(SwingConstants.RIGHT);
					labelValor.setToolTipText("valor do exame (R$)");
					add(labelValor, constraints);

					// The check box carries its exam, so checkExamePerformed can reach the exam
					// from the event source.
					checkExame.setExame(exame);
					checkExame.setOpaque(false);
					checkExame.setSelected(exame.getFaturar());
					// The box is enabled only when isMarcadoNaoFaturar returns true for the exam.
					// Otherwise it still shows the billing state but cannot be clicked.
					checkExame.setEnabled(exame.isMarcadoNaoFaturar());
					checkExame.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							checkExamePerformed(e);
						}
					});
					// The exam +/- button exists only for exams that have materials. It flips the
					// exam's expanded flag and ends editing, so the material lines are redrawn.
					if (exame.getMateriaisCount() > 0) {

						BotaoExame buttonExame = new BotaoExame(exame.getExameExpandido() ? "-" : "+");
						buttonExame.setFont(fonteAtual);
						buttonExame.setMargin(new Insets(0, 0, 0, 0));
						buttonExame.setExame(exame);
						buttonExame.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (((BotaoExame)e.getSource()).getExame() != null) {
									BotaoExame b = (BotaoExame)e.getSource();
									b.getExame().setExameExpandido(!b.getExame().getExameExpandido());
								}
								EditorDadosFaturamento.this.stopCellEditing();
							}
						});

						constraints.gridx++;
						constraints.anchor = GridBagConstraints.WEST;
						buttonExame.setPreferredSize(d = new Dimension(15, 15));
						buttonExame.setMinimumSize(d);
						add(buttonExame, constraints);

						if (exame.getExameExpandido()) {
							// Material lines start at column 2 and put quantity and total in
							// columns 9 and 10, under the exam CH and value. The total is quantity
							// times unit value; for example, quantity 2 at 3.50 gives 7.00. Each
							// material line adds 16 to the height.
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
								constraints.gridy++;
								constraints.anchor = GridBagConstraints.WEST;
								labelCodMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
								labelCodMaterial.setToolTipText("c\u00F3digo do material");
								add(labelCodMaterial, constraints);

								constraints.gridx++;
								constraints.fill = GridBagConstraints.HORIZONTAL;
								constraints.weightx = 1D;
								constraints.gridwidth = 6;
								labelDescMaterial.setToolTipText("descri\u00E7\u00E3o do material");
								add(labelDescMaterial, constraints);

								constraints.gridx += 6;
								constraints.fill = GridBagConstraints.NONE;
								constraints.weightx = 0D;
								constraints.anchor = GridBagConstraints.EAST;
								constraints.gridwidth = 1;
								labelQtdeMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
								labelQtdeMaterial.setToolTipText("quantidade do material");
								add(labelQtdeMaterial, constraints);

								constraints.gridx++;
								labelTotalMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
								labelTotalMaterial.setToolTipText("valor total do material (R$)");
								add(labelTotalMaterial, constraints);
								tamanhoPainel += 16;
							}
						}
					}
					tamanhoPainel += 16;
				}
			}
			// Totals go to columns 7 to 8 (label), 9 (CH) and 10 (value), in line with the exam CH
			// and value columns. When expanded, they take a new row under the last exam; when
			// collapsed, they stay on the convenio row, and weight 1 lets the subtotal label
			// absorb the spare width there.
			constraints.gridx = 7;
			if (dados.getRequisicaoExpandida()) {
				constraints.gridy++;
			}
			constraints.fill = GridBagConstraints.NONE;
			if (dados.getRequisicaoExpandida()) {
				constraints.weightx = 0D;
			} else {
				constraints.weightx = 1D;
			}
			Font fonteTotalizacao = labelRequisicao.getFont().deriveFont(Font.ITALIC);
			constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.EAST;
			labelSubtotal.setFont(fonteTotalizacao);
			labelSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
			add(labelSubtotal, constraints);

			// The requisition total is the exam total plus the materials total, rounded to 2
			// places with the requisition's rounding mode. For instance, 12.345 + 0.50 = 12.845
			// becomes 12.85 under half-up rounding. Unlike the exam lines, the places here are
			// fixed at 2.
			labelTotalCH.setText(Funcoes.formataDecimal(dados.getValorTotalCH().doubleValue()));
			labelTotalValor.setText("R$ " + Funcoes.formataDecimal("0.00", dados.getValorTotal().add(dados.getValorTotalMateriais()).setScale(2,
					dados.getTipoArredondamento()

			).doubleValue()));

			labelTotalCH.setFont(fonteTotalizacao);
			labelTotalValor.setFont(fonteTotalizacao);
			constraints.weightx = 0D;
			constraints.gridwidth = 1;
			constraints.gridx += 2;

			add(labelTotalCH, constraints);

			constraints.gridx++;
			add(labelTotalValor, constraints);
			// Setting the row height makes the table resize and repaint, which calls this renderer
			// again. Comparing first stops repeated renders from triggering that cycle each time.
			if (table.getRowHeight(row) != tamanhoPainel + 5) {
				table.setRowHeight(row, tamanhoPainel + 5);
				revalidate();
			}
			// Only unselected rows get the problem highlight, so the selection colour set by
			// marcaSelecao stays visible on the selected row.
			if (!isSelected) {
				if (dados.haProblemas()) {
					StringBuilder buf = new StringBuilder();
					buf.append("<html>");
					buf.append("Dados incompletos/incorretos para a gera\u00E7\u00E3o do faturamento eletr\u00F4nico.");
					setToolTipText(buf.toString());
					setBackground(COR_INCOMPLETO_REQUISICAO);
					setOpaque(true);
				}
			}
		}

	}

	/**
	 * Handles a click on an exam check box. It flips that exam's billing flag, then gives the same
	 * value to every exam of the selected requisition whose parent grouping has the same code
	 * (ignoring case) and the same material, so grouped exams are billed or dropped together. The
	 * requisition is then marked for billing if at least one of its exams is. Finally editing
	 * stops and SelecaoListener instances are notified.
	 */
	private void checkExamePerformed(ActionEvent e) {
		boolean isMarcado = false;
		if (((CheckExame)e.getSource()).getExame() != null) {
			CheckExame b = (CheckExame)e.getSource();
			isMarcado = !b.getExame().getFaturar();
			b.getExame().setFaturar(isMarcado);
		}
		DadosExamePaiAgrupamento pai = ((CheckExame)e.getSource()).getExame().getExamePai();
		int linha = tabela.getSelectedRow();
		if ((linha > -1) && (tabela.getValueAt(linha, 0) instanceof DadosFaturamento) && (pai != null)) {
			DadosFaturamento f = (DadosFaturamento)tabela.getValueAt(linha, 0);
			for (int i = 0; i < f.getExamesCount(); i++) {
				DadosExamePaiAgrupamento paiAux = f.getExame(i).getExamePai();
				if ((paiAux != null) && (pai.getCodigo().equalsIgnoreCase(paiAux.getCodigo())) && (pai.getMaterial() == paiAux.getMaterial())) {
					f.getExame(i).setFaturar(isMarcado);
				}
			}
		}
		linha = tabela.getSelectedRow();
		if ((linha > -1) && (tabela.getValueAt(linha, 0) instanceof DadosFaturamento)) {
			DadosFaturamento f = (DadosFaturamento)tabela.getValueAt(linha, 0);
			boolean marcar = false;
			// Once one billed exam is found, marcar stays true. It ends false only when no exam is
			// billed or the requisition has no exams; for example, unticking the last ticked exam
			// unticks the requisition.
			for (int i = 0; i < f.getExamesCount(); i++) {
				if (!marcar) {
					marcar = f.getExame(i).getFaturar();
				}
			}
			f.setFaturar(marcar);
		}
		stopCellEditing();
		fireSelecionado();
	}

	/**
	 * Adds the doctor's name across 6 columns from column 1, or across 7 from column 0 without
	 * check boxes, then the CRM across 3 columns. Both variants put the CRM at column 7.
	 */
	private GridBagConstraints adicionaCamposMedico(GridBagConstraints constraints) {
		Integer gridx = Integer.valueOf(1);
		Integer weightx = Integer.valueOf(1);
		Integer weighty = Integer.valueOf(0);
		Integer gridwidth = Integer.valueOf(6);
		if (!showCheckBox) {
			gridx = Integer.valueOf(0);
			weightx = Integer.valueOf(1);
			gridwidth = Integer.valueOf(7);
		}
		constraints.gridx = gridx.intValue();
		constraints.gridwidth = gridwidth.intValue();
		constraints.weightx = weightx.intValue();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		labelMedico.setToolTipText("nome do m\u00E9dico");
		add(labelMedico, constraints);
		constraints.gridx += gridwidth.intValue();
		constraints.weightx = 0D;
		constraints.gridwidth = 3;
		labelCRMMedico.setToolTipText("CRM do m\u00E9dico");
		add(labelCRMMedico, constraints);
		return constraints;
	}

	/**
	 * Light grey border by default. Magenta marks an unconferred guide, but only when
	 * isVerificarConferidos was set at construction.
	 */
	private void verificaConferidos(boolean isGuiaConferida) {
		if (isVerificarConferidos) {
			setBorder(!isGuiaConferida ? BorderFactory.createLineBorder(COR_SEM_CONFERENCIA) : BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		} else {
			setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
	}

	/**
	 * Copies the requisition's fields into the reused labels. The displayed code joins the filial
	 * code and the requisition number, each zero-padded to the digit count from ParametrosGerais.
	 */
	private void preencheDados(DadosFaturamento dados) {
		labelRequisicao.setText(Funcoes.preencheZero(dados.getCodigoFilial(), ParametrosGerais.getDigitosTuboFilial())
				+ Funcoes.preencheZero(String.valueOf(dados.getRequisicao()), ParametrosGerais.getDigitosTuboRequisicao()));
		labelData.setText(Funcoes.formataData("dd/MM/yy", dados.getDataRequisicao()));
		labelConvenio.setText(dados.getConvenioFantasia());
		labelConvenioPrincipal.setText("Conv. Principal: " + dados.getFantasiaConvenioPrincipal());
		labelMatricula.setText(dados.getMatricula());
		labelMedico.setText(dados.getNomeMedico());
		labelCRMMedico.setText(dados.getCRMMedico());
		labelGuiaRequisicaoNomePaciente.setText(dados.getNomePaciente());
		if ((dados.getTitularDependente().equals("T")) && (Funcoes.textoVazio(dados.getNomeTitular()))) {
			labelGuiaRequisicaoNomePaciente.setText(dados.getNomePaciente());
		}
	}

	/**
	 * Draws the grand-total row. It clears every child, including the rateio label that
	 * removeComponentes would keep, and removes the border. Labels sit in column 2 and values in
	 * column 3. Optional rows (materials, surcharge, discount, additional, collection costs)
	 * appear only when their amount is above zero. The height starts at 120 and grows by 15 for
	 * each optional row, each description line and each line break in the message.
	 */
	private void atualizaTotalGeral(DadosTotalGeral total, JTable table, int row, boolean isSelected) {
		removeAll();
		setBorder(null);
		GridBagConstraints cons = new GridBagConstraints();
		int tamanhoPainel = 120;

		JLabel labelQtdeRequisicoes = new JLabel("Quantidade de requisi\u00E7\u00F5es:");
		JLabel labelVQtdeRequisicoes = new JLabel(String.valueOf(total.getQtdeRequisicoes()));

		JLabel labelQtdeGuias = new JLabel("Quantidade de guias da fatura:");
		JLabel labelVQtdeGuias = new JLabel(String.valueOf(total.getQtdeGuias()));

		JLabel labelQtdeExames = new JLabel("Quantidade de exames:");
		JLabel labelVQtdeExames = new JLabel(String.valueOf(total.getQtdeExames()));

		JLabel labelTotalExames = new JLabel("Total exames:");
		JLabel labelVTotalExames = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalExames().doubleValue()));

		JLabel labelTotalExamesCH = new JLabel("Total exames (CH):");
		JLabel labelVTotalExamesCH = new JLabel(Funcoes.formataDecimal(total.getTotalExamesCH().doubleValue()));

		JLabel labelTotalMateriais = new JLabel("Total materiais:");
		JLabel labelVTotalMateriais = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalMateriais().doubleValue()));

		JLabel labelSubtotal = new JLabel("Subtotal:");
		// Subtotal is the exam total plus the materials total.
		JLabel labelVSubtotal = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalExames().add(total.getTotalMateriais()).doubleValue()));

		JLabel labelDesconto = new JLabel("Desconto:");
		// The discount amount is subtotal × percentage / 100, rounded to the total's decimal
		// places. For example, a 200.00 subtotal at 5% gives 10.00.
		JLabel labelVDesconto = new JLabel("(" + Funcoes.formataDecimal(total.getPercentualBonus().doubleValue()) + "%)   R$ "
				+ Funcoes.formataDecimal(total.getTotalExames()

						.add(total.getTotalMateriais())
						.multiply(total.getPercentualBonus().divide(new BigDecimal(100)))

						.setScale(total.getCasasDecimais(), total.getTipoArredondamento()).doubleValue()

				));

		JLabel labelAcrescimo = new JLabel("Acr\u00E9scimo:");

		JLabel labelVAcrescimo = new JLabel(Funcoes.formataDecimal(total.getPercentualAcrescimo().doubleValue()) + "%");

		JLabel labelAdicional = new JLabel("Adicional:");

		// Shows the additional amount as a percentage of the subtotal: (adicional + subtotal) /
		// subtotal × 100 − 100. With subtotal 200 and adicional 20, that is 220 / 200 × 100 − 100
		// = 10%.
		JLabel labelVAdicional = new JLabel("(" + Funcoes.formataDecimal((total.getAdicional().doubleValue() + total.getTotalExames().add(total.getTotalMateriais()).doubleValue())
				/ total.getTotalExames().add(total.getTotalMateriais()).doubleValue() * 100D - 100D) + "%)   R$ "
				+ Funcoes.formataDecimal(total.getAdicional().doubleValue()));

		JLabel labelDespesas = new JLabel("Despesas de cobran\u00E7a:");

		JLabel labelVDespesas = new JLabel("R$ " + Funcoes.formataDecimal(total.getCobranca().doubleValue()));

		JLabel labelTotalGeral = new JLabel("Total geral:");

		JLabel labelVTotalGeral = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotal().doubleValue()));

		// The HTML paragraphs let long descriptions wrap inside the label, aligned right and to
		// the top.
		JLabel labelDescricaoDesconto = new JLabel("<html><p align='right' valign='top'>" + total.getDescricaoDesconto() + "</p></html>");
		JLabel labelDescricaoAcrescimo = new JLabel("<html><p align='right' valign='top'>" + total.getDescricaoAcrescimo() + "</p></html>");

		JLabel labelQtdeExamesMicrobiologia = new JLabel("Quantidade de exames Microbiologia:");
		JLabel labelVQtdeExamesMicrobiologia = new JLabel(String.valueOf(total.getQtdeMicrobiologia()));
		JLabel labelTotalExamesMicrobiologia = new JLabel("Total geral Microbiologia:");
		JLabel labelVTotalExamesMicrobiologia = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalMicrobiologia().doubleValue()));

		JLabel labelQtdeExamesFiscoQuimico = new JLabel("Quantidade de exames Fisco-Quimico:");
		JLabel labelVQtdeExamesFiscoQuimico = new JLabel(String.valueOf(total.getQtdeFiscoQuimico()));
		JLabel labelTotalExamesFiscoQuimico = new JLabel("Total geral Fisco-Quimico:");
		JLabel labelVTotalExamesFiscoQuimico = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalFisicoQuimico().doubleValue()));

		JLabel labelQtdeExamesCromatografia = new JLabel("Quantidade de exames Cromatografia:");
		JLabel labelVQtdeExamesCromatografia = new JLabel(String.valueOf(total.getQtdeCromatografia()));
		JLabel labelTotalExamesCromatografia = new JLabel("Total geral Cromatografia:");
		JLabel labelVTotalExamesCromatografia = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalCromatografia().doubleValue()));

		JLabel labelQtdeExamesOutros = new JLabel("Quantidade de exames Outros-Terceiros:");
		JLabel labelVQtdeExamesOutros = new JLabel(String.valueOf(total.getQtdeOutros()));
		JLabel labelTotalExamesOutros = new JLabel("Total geral Outros-Terceiros:");
		JLabel labelVTotalExamesOutros = new JLabel("R$ " + Funcoes.formataDecimal(total.getTotalOutros().doubleValue()));

		labelDescricaoDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDescricaoDesconto.setVerticalAlignment(SwingConstants.TOP);

		labelDescricaoAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDescricaoAcrescimo.setVerticalAlignment(SwingConstants.TOP);

		labelQtdeRequisicoes.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeGuias.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeExames.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExames.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExamesCH.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalMateriais.setHorizontalAlignment(SwingConstants.RIGHT);
		labelSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelAdicional.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDespesas.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalGeral.setHorizontalAlignment(SwingConstants.RIGHT);

		labelVQtdeRequisicoes.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeExames.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeGuias.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExames.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExamesCH.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalMateriais.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVAdicional.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVDespesas.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalGeral.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeExamesMicrobiologia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeExamesMicrobiologia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExamesMicrobiologia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExamesMicrobiologia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeExamesFiscoQuimico.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeExamesFiscoQuimico.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExamesFiscoQuimico.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExamesFiscoQuimico.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeExamesCromatografia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeExamesCromatografia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExamesCromatografia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExamesCromatografia.setHorizontalAlignment(SwingConstants.RIGHT);
		labelQtdeExamesOutros.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVQtdeExamesOutros.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalExamesOutros.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVTotalExamesOutros.setHorizontalAlignment(SwingConstants.RIGHT);

		// Bold 10-point font for the total labels. This local variable hides the field of the same
		// name.
		Font fonte = new Font(labelRequisicao.getFont().getName(), Font.PLAIN, 10);
		fonte = fonte.deriveFont(Font.BOLD);

		labelQtdeRequisicoes.setFont(fonte);
		labelQtdeGuias.setFont(fonte);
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
		labelDescricaoDesconto.setFont(fonte);
		labelDescricaoAcrescimo.setFont(fonte);
		labelVQtdeRequisicoes.setFont(fonte);
		labelVQtdeExames.setFont(fonte);
		labelVQtdeGuias.setFont(fonte);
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
		// For filial type A with order S, the per-area counts and totals fill columns 0 and 1 from
		// row 0 downward: physico-chemical, microbiology, chromatography, then others. They share
		// rows with the main totals on the right.
		if ((Variaveis.tipoFilialPadrao.equals("A")) && (this.ordemFatura != null) && (this.ordemFatura.equalsIgnoreCase("S"))) {
			labelQtdeExamesMicrobiologia.setFont(fonte);
			labelVQtdeExamesMicrobiologia.setFont(fonte);
			labelTotalExamesMicrobiologia.setFont(fonte);
			labelVTotalExamesMicrobiologia.setFont(fonte);

			labelQtdeExamesFiscoQuimico.setFont(fonte);
			labelVQtdeExamesFiscoQuimico.setFont(fonte);
			labelTotalExamesFiscoQuimico.setFont(fonte);
			labelVTotalExamesFiscoQuimico.setFont(fonte);

			labelQtdeExamesCromatografia.setFont(fonte);
			labelVQtdeExamesCromatografia.setFont(fonte);
			labelTotalExamesCromatografia.setFont(fonte);
			labelVTotalExamesCromatografia.setFont(fonte);

			labelQtdeExamesOutros.setFont(fonte);
			labelVQtdeExamesOutros.setFont(fonte);
			labelTotalExamesOutros.setFont(fonte);
			labelVTotalExamesOutros.setFont(fonte);
			labelQtdeRequisicoes.setFont(fonte);

			cons.gridx = 0;
			cons.gridy = (contaLinha);
			cons.weightx = 1D;
			cons.fill = GridBagConstraints.HORIZONTAL;
			add(labelQtdeExamesFiscoQuimico, cons);
			cons.gridx++;
			add(labelVQtdeExamesFiscoQuimico, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelTotalExamesFiscoQuimico, cons);
			cons.gridx++;
			add(labelVTotalExamesFiscoQuimico, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelQtdeExamesMicrobiologia, cons);
			cons.gridx++;
			add(labelVQtdeExamesMicrobiologia, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelTotalExamesMicrobiologia, cons);
			cons.gridx++;
			add(labelVTotalExamesMicrobiologia, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelQtdeExamesCromatografia, cons);
			cons.gridx++;
			add(labelVQtdeExamesCromatografia, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelTotalExamesCromatografia, cons);
			cons.gridx++;
			add(labelVTotalExamesCromatografia, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelQtdeExamesOutros, cons);
			cons.gridx++;
			add(labelVQtdeExamesOutros, cons);
			cons.gridy += 1;
			cons.gridx = 0;
			add(labelTotalExamesOutros, cons);
			cons.gridx++;
			add(labelVTotalExamesOutros, cons);
		}

		// Label pass. This pass and the value pass below both restart at row 0 and test the same
		// conditions in the same order, so each value lands on its label's row. Changing a
		// condition in only one pass would shift every later row.
		contaLinha = 0;
		cons.gridx = 2;
		cons.weightx = 1D;
		cons.gridy = contaLinha;
		cons.fill = GridBagConstraints.HORIZONTAL;
		add(labelQtdeRequisicoes, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelQtdeExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelQtdeGuias, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalExamesCH, cons);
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
			// Leaves an empty row in the label column. The value pass puts the discount
			// description on that row across columns 0 and 1.
			if (!Funcoes.textoVazio(total.getDescricaoDesconto())) {

				contaLinha++;
				cons.gridy = contaLinha;
			}
		}
		if (total.getAdicional().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelAdicional, cons);
			if (!Funcoes.textoVazio(total.getDescricaoAcrescimo())) {

				contaLinha++;
				cons.gridy = contaLinha;
			}
		}
		if (total.getCobranca().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelDespesas, cons);
		}
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelTotalGeral, cons);

		contaLinha = 0;
		cons.gridx = 3;
		cons.gridy = contaLinha;
		cons.fill = GridBagConstraints.HORIZONTAL;
		add(labelVQtdeRequisicoes, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVQtdeExames, cons);
		contaLinha++;
		cons.gridy = contaLinha;
		add(labelVQtdeGuias, cons);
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
			if (!Funcoes.textoVazio(total.getDescricaoDesconto())) {
				cons.gridx = 0;
				cons.gridwidth = 2;
				contaLinha++;
				cons.gridy = contaLinha;
				add(labelDescricaoDesconto, cons);
				tamanhoPainel += 15;
				// Integer division: one extra line is counted once the text width plus 100 reaches
				// the table width. For example, a width of 520 in a 600-pixel table gives 620 /
				// 600 = 1, so 15 more pixels and a 30-pixel minimum height. The check is skipped
				// while the table has no width yet.
				FontMetrics met = labelDescricaoDesconto.getFontMetrics(labelDescricaoDesconto.getFont());
				int width = met.stringWidth(total.getDescricaoDesconto());
				if (tabela.getWidth() > 0) {
					if ((width + 100) / tabela.getWidth() >= 1) {
						tamanhoPainel += 15;
						labelDescricaoDesconto.setMinimumSize(new Dimension(labelDescricaoDesconto.getWidth(), 30));
					}
				}
				// Following rows of this pass start at column 2 with the width of 2 set above, so
				// they span the label and value columns.
				cons.gridx = 2;
				cons.gridwidth = 2;
			}
		}
		if (total.getAdicional().compareTo(BigDecimal.ZERO) > 0) {
			contaLinha++;
			cons.gridy = contaLinha;
			add(labelVAdicional, cons);
			tamanhoPainel += 15;
			if (!Funcoes.textoVazio(total.getDescricaoAcrescimo())) {
				cons.gridx = 0;
				cons.gridwidth = 2;
				contaLinha++;
				cons.gridy = contaLinha;
				add(labelDescricaoAcrescimo, cons);
				tamanhoPainel += 15;
				FontMetrics met = labelDescricaoAcrescimo.getFontMetrics(labelDescricaoAcrescimo.getFont());
				int width = met.stringWidth(total.getDescricaoAcrescimo());
				if (tabela.getWidth() > 0) {
					if ((width + 100) / tabela.getWidth() >= 1) {
						tamanhoPainel += 15;
						labelDescricaoAcrescimo.setMinimumSize(new Dimension(labelDescricaoAcrescimo.getWidth(), 30));
					}
				}
				cons.gridx = 2;
				cons.gridwidth = 2;
			}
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

		cons.gridx = 2;
		cons.weightx = 0D;
		cons.fill = GridBagConstraints.NONE;
		// A transparent 14-by-14 panel with no weight, added at column 2.
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setPreferredSize(new Dimension(14, 14));
		p.setMinimumSize(new Dimension(14, 14));
		add(p, cons);

		// The message spans columns 0 to 1 with weighty 1 so it takes any spare height.
		if (!Funcoes.textoVazio(total.getMensagem())) {
			cons.gridx = 0;
			contaLinha++;
			cons.gridy = contaLinha;
			cons.gridwidth = 2;
			cons.weightx = 1D;
			cons.weighty = 1D;
			cons.anchor = GridBagConstraints.NORTHWEST;
			JTextArea txt = new JTextArea();
			txt.setFont(fonte);
			txt.setFocusable(false);
			txt.setEditable(false);
			txt.setBorder(null);
			txt.setText(total.getMensagem());
			txt.setOpaque(false);

			add(txt, cons);
			// Adds 15 per line break: a message with two breaks adds 30, and a single-line message
			// adds nothing.
			tamanhoPainel += 15 * getQuantidadeQuebrasLinhaString(total.getMensagem());
		}
		if (table.getRowHeight(row) != tamanhoPainel + 5) {
			table.setRowHeight(row, tamanhoPainel + 5);
			revalidate();
		}
	}

	/**
	 * Counts newline characters one at a time. A message that Funcoes.textoVazio reports as empty
	 * returns 0 before the loop.
	 */
	private int getQuantidadeQuebrasLinhaString(String mensagem) {
		int qtde = 0;
		if (Funcoes.textoVazio(mensagem)) {
			return 0;
		}
		for (int i = 0; i < mensagem.length(); i++) {
			if (mensagem.substring(i, i + 1).contains("\n")) {
				qtde++;
			}
		}
		return qtde;
	}

	/**
	 * Editor path. JTable sends mouse clicks only to the editor component, so the embedded buttons
	 * and check boxes work only while this panel is installed as editor. Every row except the last
	 * gets the selection background, and the last row is drawn transparent. Requisitions are drawn
	 * as selected. If the table lacks focus, the edited row is selected and focus is requested, so
	 * the listeners' getSelectedRow lookups find this row.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (table.getRowCount() - 1 > row) {
			marcaSelecao(table, true);
		} else {
			desmarcaSelecao(table, true);
		}
		if ((value instanceof DadosFaturamento)) {
			DadosFaturamento d = (DadosFaturamento)value;
			atualizaDados(d, table, row, true, true);
		} else if ((value instanceof DadosTotalGeral)) {
			atualizaTotalGeral((DadosTotalGeral)value, table, row, isSelected);
		}
		if (!table.hasFocus()) {
			table.setRowSelectionInterval(row, row);
			table.requestFocus();
		}
		return this;
	}

	/**
	 * Renderer path: colours the panel by the real selection state, then draws the value. A value
	 * of any other type leaves whatever children the panel already holds.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		marcaSelecao(table, isSelected);
		if ((value instanceof DadosFaturamento)) {
			DadosFaturamento d = (DadosFaturamento)value;
			atualizaDados(d, table, row, isSelected, false);
		} else if ((value instanceof DadosTotalGeral)) {
			atualizaTotalGeral((DadosTotalGeral)value, table, row, isSelected);
		}
		return this;
	}

	/**
	 * Returns the panel itself, not a data value. The listeners change the data objects directly.
	 */
	public Object getCellEditorValue() {
		return this;
	}

	/**
	 * Any event, a single click included, starts editing, which lets the embedded controls receive
	 * that same click.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/**
	 * Always reports success and only notifies listeners. For JTable, that means removing the
	 * editor and repainting the row from the data.
	 */
	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	/**
	 * CellEditorListener and SelecaoListener entries share the JComponent listenerList and are
	 * told apart by their class keys.
	 */
	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	/**
	 * A new ChangeEvent is built for each listener.
	 */
	protected void fireEditingCanceled() {
		CellEditorListener[] ouvintes = listenerList.getListeners(CellEditorListener.class);
		for (int i = 0; i < ouvintes.length; i++) {
			ouvintes[i].editingCanceled(new ChangeEvent(this));
		}
	}

	protected void fireEditingStopped() {
		CellEditorListener[] ouvintes = listenerList.getListeners(CellEditorListener.class);
		for (int i = 0; i < ouvintes.length; i++) {
			ouvintes[i].editingStopped(new ChangeEvent(this));
		}
	}

	/**
	 * The panel is opaque only when selected, so unselected cells let the table background show.
	 * invalidate marks the layout for recomputation after the children change.
	 */
	private void marcaSelecao(JTable table, boolean isSelected) {
		setOpaque(isSelected);
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		invalidate();
	}

	/**
	 * Used by the editor on the last row: the panel stays transparent and takes the table's
	 * background colour.
	 */
	private void desmarcaSelecao(JTable table, boolean isSelected) {
		setOpaque(false);
		if (isSelected) {
			setBackground(table.getBackground());
		}
	}

	public void addSelecaoListener(SelecaoListener l) {
		listenerList.add(SelecaoListener.class, l);
	}

	public void removeSelecaoListener(SelecaoListener l) {
		listenerList.remove(SelecaoListener.class, l);
	}

	/**
	 * getListenerList holds class keys and listeners in pairs: each even index is a key and the
	 * next odd index is its listener. Only SelecaoListener entries are called.
	 */
	private void fireSelecionado() {
		Object[] ouvintes = listenerList.getListenerList();

		for (int i = 0; i <= ouvintes.length - 2; i += 2)
			if (ouvintes[i] == SelecaoListener.class)
				((SelecaoListener)ouvintes[(i + 1)]).selecionado();
	}
}
