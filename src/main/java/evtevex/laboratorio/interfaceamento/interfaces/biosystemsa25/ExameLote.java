/*
 * Modal dialog that builds a batch of exam rows out of a caller-supplied list by matching codes
 * typed or scanned into the requisition field. criarDadosEtiqueta splits each code into filial,
 * requisition and tube parts using the digit counts in ParametrosGerais. validaRequisicao then
 * walks every source row and, when the curve lookup is on, swaps an exam for its child exams from
 * BDUtil before either merging it into an existing entry or adding a new entry to
 * dadosAdicionados. populateTable redraws the grid from that list after each change, one line per
 * entry or one line per exam. Because the dialog is modal, fechar hiding it returns control to
 * whoever showed it, and getRequisicoes then yields the list, which Cancelar empties.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.DadosEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One actionPerformed handles every button and the individual-view checkbox, dispatching on the
 * event source.
 */
public class ExameLote extends JDialog implements ActionListener {

	/**
	 * User-parameter key holding the individual-view checkbox state; fechar writes "true" or
	 * "false" and montaTela selects the box only when the stored text equals "true", ignoring
	 * case.
	 */
	private static String PARAMETRO_MOSTRAR_INDIVIDUAL = "a25.exameLote.MostrarIndividual";

	/**
	 * Source rows; each element must be an Object[], because getLinhas casts it, with values at
	 * the column positions held by the index fields.
	 */
	private ArrayList exames;

	/**
	 * Column of the filial+requisition code; its first getDigitosTuboFilial characters are the
	 * filial and the rest the requisition, as getFilial and getRequisicao cut them.
	 */
	private int indexRequisicao;

	/**
	 * Tube column; every comparison first normalises it with Funcoes.preencheZero to
	 * getDigitosTuboTubo digits.
	 */
	private int indexTubo;

	private int indexNomePaciente;

	private int indexExame;

	/**
	 * Counter column; adicionarNaGrid writes the counter field into it only when the equipment
	 * sends counters and the field is not empty.
	 */
	private int indexContador;

	private AbstractInterfaceamento equipamento;

	private JPanel panelRoot = new JPanel(new GridBagLayout());

	private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame" });

	private JTable tableRequisicao = new JTable(tableModel);

	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new GridBagLayout());

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);

	private JCheckBox checkMostrarIndividual = ComponenteFactory.novoJCheckBox("Mostrar Exames Individualmente", this);

	/**
	 * Entries chosen so far and the value of getRequisicoes. Each is a copy of a source row with
	 * extra trailing columns, and its exam column may hold several codes separated by single
	 * spaces.
	 */
	private ArrayList<Object[]> dadosAdicionados = new ArrayList<Object[]>();

	private int indexInterface;

	/**
	 * Enables the child-exam lookup in validaRequisicao, together with indexInterface and
	 * indexMaterial both being above -1.
	 */
	private boolean localizaExameCurva;

	/**
	 * Holds one key per entry added, made of filial+requisition plus the normalised tube;
	 * validaRequisicao checks the tube of each added entry's label against it.
	 */
	private List<String> tuboAdicionadosNaGrid = new ArrayList<String>();

	private int indexMaterial;

	/**
	 * Construtor para as classes que utilizam o localiza curva
	 * 
	 * @param parent
	 * @param exames
	 * @param indexRequisicao
	 * @param indexTubo
	 * @param indexNomePaciente
	 * @param indexExame
	 * @param indexContador
	 * @param equipamento
	 * @param indexMaterial
	 * @param indexInterface
	 * @param localizaExameCurva
	 */
	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente,
			int indexExame, int indexContador, AbstractInterfaceamento equipamento, int indexMaterial,
			int indexInterface, boolean localizaExameCurva) {
		super(parent);
		this.equipamento = equipamento;
		checkBoxAdicionarAuto.setSelected(true);
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;
		this.indexMaterial = indexMaterial;
		this.indexInterface = indexInterface;
		this.localizaExameCurva = localizaExameCurva;
		// montaTela reads equipamento.isContadorEnvio(), so the equipment must be assigned before
		// this call.
		montaTela();
	}

	/**
	 * Variant without the curve lookup: indexMaterial and indexInterface keep their default 0 and
	 * localizaExameCurva stays false, so the child-exam branch of validaRequisicao never runs,
	 * while material comparisons read column 0.
	 */
	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente,
			int indexExame, int indexContador, AbstractInterfaceamento equipamento) {
		super(parent);
		this.equipamento = equipamento;
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;
		montaTela();
	}

	/**
	 * Método para montar a tela
	 */
	private void montaTela() {
		setPreferredSize(new Dimension(500, 350));
		setTitle("Lote");
		setModal(true);
		setResizable(false);
		setLayout(new BorderLayout());

		checkBoxAdicionarAuto.setSelected(true);

		// The stored preference only turns the box on; any other value, or none, leaves it off.
		String sMostrar = ParametrosUsuarios.getValor(PARAMETRO_MOSTRAR_INDIVIDUAL);
		if (!Funcoes.textoVazio(sMostrar) && sMostrar.equalsIgnoreCase("true"))
			checkMostrarIndividual.setSelected(true);

		tableModel.setColumnSize(new int[] { 90, 0, 80 }, tableRequisicao);
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisição"), c);

		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		// The counter label and field exist only for equipment that sends counters, which shifts
		// the OK button one column to the right.
		if (equipamento.isContadorEnvio()) {
			c.gridx++;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Contador"), c);
		}

		textRequisicao.setPreferredSize(new Dimension(100, 20));
		textRequisicao.setMinimumSize(new Dimension(100, 20));
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textRequisicao, c);

		textNomePaciente.setPreferredSize(new Dimension(90, 20));
		textNomePaciente.setMinimumSize(new Dimension(90, 20));
		// Display-only field: validaRequisicao fills it with the matched patient's name and the
		// user can neither focus nor edit it.
		textNomePaciente.setEnabled(false);
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelRoot.add(textNomePaciente, c);

		if (equipamento.isContadorEnvio()) {
			textContador.setPreferredSize(new Dimension(65, 20));
			textContador.setMinimumSize(new Dimension(65, 20));
			c.gridx++;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			panelRoot.add(textContador, c);
		}

		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelRoot.add(buttonAddRequisicao, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		// The table spans all four grid columns, enough for requisition, patient, counter and OK
		// when the counter is shown.
		c.gridwidth = 4;
		panelRoot.add(scrollTable, c);

		GridBagConstraints cb = new GridBagConstraints();
		cb.gridx = 0;
		cb.gridy = 0;
		cb.anchor = GridBagConstraints.WEST;
		cb.weightx = 1;
		panelButton.add(checkBoxAdicionarAuto, cb);
		cb.gridx++;
		panelButton.add(checkMostrarIndividual, cb);
		cb.weightx = 0;
		cb.gridx++;
		panelButton.add(buttonEnviar, cb);
		cb.gridx++;
		panelButton.add(buttonCancelar, cb);
		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		// Leaving the field runs a lookup without adding, which shows the patient name or the
		// not-found message. With auto-add checked, it then runs addRequisicao, which looks up
		// again and adds.
		textRequisicao.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				boolean requisicaoOk = validaRequisicao(false);
				if (requisicaoOk && checkBoxAdicionarAuto.isSelected()) {
					addRequisicao();
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});

		tableRequisicao.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			// Delete and Space act only while a table row is selected; Space edits only in grouped
			// view, where a table row index equals an entry index.
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						removerRequisicao(tableRequisicao.getSelectedRow());
						populateTable();
					} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
						if (!mostrarExamesIndividualmente())
							editaRequisicao();
					}
				}
			}
		});

		add(panelRoot, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRoot);
		pack();
		// Passing null centres the dialog on the screen after pack has sized it.
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// Emptying the list before hiding means the caller gets no rows back from
			// getRequisicoes after Cancelar.
			dadosAdicionados.clear();
			fechar();
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			// The dialog stays open when validarLote finds a counter already waiting for a result.
			if (validarLote())
				fechar();
		} else if (e.getSource() == checkMostrarIndividual) {
			// Switching views only redraws; the entries themselves are not changed.
			populateTable();
		}
	}

	private void fechar() {
		// Saves the view choice so the next dialog opens with the same setting.
		ParametrosUsuarios.setValor(PARAMETRO_MOSTRAR_INDIVIDUAL, mostrarExamesIndividualmente() ? "true" : "false");
		// Hiding a modal dialog returns control to the code that made it visible.
		setVisible(false);
	}

	private void addRequisicao() {
		// The message below tests the whole list, so it appears only while nothing has been added
		// yet; a failed lookup also shows validaRequisicao's own not-found message.
		validaRequisicao(true);
		if (dadosAdicionados.size() == 0)
			Funcoes.mensagem(this, "Exame não localizado ou já enviado.", Funcoes.MENSAGEM_INFORMACAO);
		populateTable();
		textRequisicao.setText("");
		textNomePaciente.setText("");
		ScreenUtil.requisitarFoco(textRequisicao);
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	/**
	 * Metodo para validar requisicao
	 * 
	 * @param adicionaLista
	 * @return
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		// An empty field returns false without any message, so leaving a blank field does nothing.
		if (codigoDoTuboEstaVazio())
			return false;

		boolean achou = false;
		String recipiente;
		String exames;

		DadosEtiqueta etiquetaGeral = criarDadosEtiqueta();

		// With counters on, a counter typed that is already on an entry blocks the whole lookup.
		if (contadorFoiAdicionado()) {
			Funcoes.mensagem(this, "Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		String novaFilialRequisicao = etiquetaGeral.getFilialRequisicao();

		// A source row qualifies when the typed filial+requisition equals, ignoring case, either
		// the row's full code or its code with the filial prefix removed.
		for (int indiceLinha = 0; indiceLinha < this.exames.size(); indiceLinha++) {
			Object[] linha = getLinhas(indiceLinha);

			// The row's tube, normalised so it can be compared with the tube part of a full-length
			// label.
			recipiente = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
			exames = linha[indexExame].toString();
			boolean ehCurva = false;
			List<BDExame> examesFilho = new ArrayList<BDExame>();

			if (novaFilialRequisicao.equalsIgnoreCase(getFilialRequisicao(linha))
					|| novaFilialRequisicao.equalsIgnoreCase(getRequisicao(linha))) {

				// The exam column may list several codes separated by spaces. The split array is
				// taken before the loop, so removing a code from the string below does not change
				// which codes are visited.
				for (String exame : exames.split(" ")) {
					// Child exams are looked up only in curve mode with both interface and
					// material columns set; otherwise ehCurva stays false and the exam is handled
					// as a plain one.
					if (localizaExameCurva && indexInterface > -1 && indexMaterial > -1) {
						try {
							examesFilho.addAll(getExamesFilho(etiquetaGeral.getRecipiente(), linha, recipiente, exame));

							if (!examesFilho.isEmpty()) {
								// The curve flag is queried only when children were returned; a
								// SQLException is shown to the user and the exam then goes on as a
								// plain one.
								ehCurva = BDUtil.isExameCurva(getFilial(linha), getInterfaceamento(linha), exame,
										linha[indexMaterial].toString());

								//OBS.: Caso os exames filhos tenham sido retornados, deve
								//ser removido o exame original da string que está sendo
								//lida do BD para nao duplicar.
								exames = exames.replaceAll(exame, "");
								exames = exames.replaceAll("  ", " ");
								exames = exames.trim();
							}
						} catch (SQLException e) {
							ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
						}
					}
					
					// Duplicate detection below acts only for curve exams; for plain exams
					// jaAdicionada stays false and deduplication happens in foiAdicionado instead.
					boolean jaAdicionada = false;

					// Every added entry is checked and the last one that matches decides: an entry
					// whose tube is in tuboAdicionadosNaGrid clears the flag, while an equivalent
					// requisition, tube and exam sets it.
					for (int indiceLinhaAdicionada = 0; indiceLinhaAdicionada < dadosAdicionados
							.size(); indiceLinhaAdicionada++) {
						DadosEtiqueta etiquetaAdicionado = criarDadosEtiquetaAdicionado(indiceLinhaAdicionada);

						if (localizaExameCurva && ehCurva) {
							if (tuboAdicionadosNaGrid.contains(etiquetaAdicionado.getTubo())) {
								jaAdicionada = false;
								achou = true;
							} else if (dadosAdicionadosSaoEquivalentes(linha, recipiente, exame, etiquetaAdicionado)) {
								jaAdicionada = true;
								achou = true;
							}
						}
					}

					if (!jaAdicionada) {
						// The patient name is shown even when adicionaLista is false, which is how
						// the focus-lost lookup previews a code.
						textNomePaciente.setText(linha[indexNomePaciente].toString());
						if (adicionaLista) {
							if (localizaExameCurva && ehCurva) {
								// Label key built from the typed filial+requisition and the typed
								// tube part.
								String etiqueta = novaFilialRequisicao + etiquetaGeral.getRecipiente();
								// Works on a clone so the source row in exames is never modified;
								// linhaNew is reused and overwritten for each child.
								Object[] linhaNew = linha.clone();
								int contador = 0;

								for (int indiceFilho = 0; indiceFilho < examesFilho.size(); indiceFilho++) {
									String codExame = new String(examesFilho.get(indiceFilho).getExame());
									// Each child exam becomes its own row with the child's code,
									// tube and material.
									linhaNew[indexExame] = codExame;

									// A child without its own tube takes the tube part of the
									// typed label.
									String tuboAux = examesFilho.get(indiceFilho)
											.getRecipienteFilho() != null
													? examesFilho.get(indiceFilho).getRecipienteFilho()
													: etiquetaGeral.getRecipiente();
									linhaNew[indexTubo] = tuboAux;

									linhaNew[indexMaterial] = examesFilho.get(indiceFilho).getMaterial();
									// The last column of the cloned row is overwritten with the
									// curve flag, then one more column is appended holding
									// filial+requisition plus the child's tube.
									linhaNew[linhaNew.length - 1] = ehCurva;
									Object[] linhaNew2 = new Object[linhaNew.length + 1];
									System.arraycopy(linhaNew, 0, linhaNew2, 0, linhaNew.length);
									linhaNew2[(linhaNew2.length - 1)] = novaFilialRequisicao + tuboAux;

									try {
										// A failing query for one child is reported and the loop
										// goes on with the next child.
										Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao,
												getRequisicao(linha), true);
										String recipienteFilho = examesFilho.get(indiceFilho)
												.getRecipienteFilho() != null
														? examesFilho.get(indiceFilho).getRecipienteFilho()
														: linhaNew[indexTubo].toString();

										Integer situacaoExame = BDUtil.getExmSituacaoFilho(etiquetaGeral.getFilial(),
												getInterfaceamento(linha), requisicoes,
												examesFilho.get(indiceFilho).getExame(),
												examesFilho.get(indiceFilho).getMaterial(), recipienteFilho);

										// In individual view, a child sharing tube, requisition
										// and patient with an entry is appended to that entry's
										// exam list; in grouped view every child is offered to
										// podeAdicionarGrid as a separate row.
										if (mostrarExamesIndividualmente()
												&& existeExameParaAgrupar(linhaNew2, codExame)) {
											if (!foiAdicionado(linhaNew2)) {
												atualizarLinha(linhaNew2, codExame.toString());
											}
										} else {
											// contador is always 0 here, so each child row
											// accepted goes to the head of dadosAdicionados.
											podeAdicionarGrid(novaFilialRequisicao, contador, tuboAux, linhaNew2,
													situacaoExame, recipienteFilho);
										}
									} catch (SQLException e) {
										ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(),
												e.getStackTrace());
									}
								}
							} else {
								// The typed text appended as a new last column is replaced at once
								// by the curve flag, which is false on this branch.
								Object[] novaLinha = ArraysUtil.concatenar(linha.clone(),
										new Object[] { getTextoDigitado() });
								novaLinha[novaLinha.length - 1] = ehCurva;
								// The row keeps only the single exam being processed, not the
								// whole space-separated list.
								novaLinha[indexExame] = exame;

								// In grouped view an exam whose tube, requisition and patient
								// match an entry joins that entry's exam list instead of creating
								// a row.
								if (!mostrarExamesIndividualmente() && existeExameParaAgrupar(novaLinha, exame)) {
									atualizarLinha(novaLinha, exame);
								} else {
									// A full filial+requisition+tube label adds only exams in that
									// same tube; a shorter code adds every exam of the
									// requisition.
									if (tamanhoDoTuboEhValido()) {
										//tubo de material, dados adicionados tem que ser do mesmo tubo
										if (etiquetaGeral.getRecipiente().equalsIgnoreCase(recipiente)
												&& !foiAdicionado(novaLinha, exame)) {
											adicionarNaGrid(novaFilialRequisicao, novaLinha, exame);
										}
									} else if (!foiAdicionado(novaLinha, exame)) {
										adicionarNaGrid(novaFilialRequisicao, novaLinha, exame);
									}
								}
							}
						}
						// Set even when nothing was stored, for example a preview lookup or a row
						// filtered as duplicate, so it means a match and not an addition.
						achou = true;
					}
					// Reset per exam so a child list or curve flag from one code does not carry
					// over to the next.
					examesFilho.clear();
					ehCurva = false;
				}
			}
		}
		// Only when no source row matched: clears both fields and returns focus for the next scan.
		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
			textRequisicao.setText("");
			textNomePaciente.setText("");
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		return achou;
	}

	/**
	 * Método para podeAdicionarGrid
	 * 
	 * @param novaFilialRequisicao
	 * @param contador
	 * @param tuboAux
	 * @param linhaNew2
	 * @param situacaoExame
	 * @param recipienteFilho
	 */
	private void podeAdicionarGrid(String novaFilialRequisicao, int contador, String tuboAux, Object[] linhaNew2,
			Integer situacaoExame, String recipienteFilho) {
		//Verifica se o exame filho já esta na grid antes de adicionar
		if (situacaoExame == 0 && tuboAux.equalsIgnoreCase(recipienteFilho)) {
			if (!foiAdicionado(linhaNew2)) {
				adicionarNaGrid(novaFilialRequisicao, contador, tuboAux, linhaNew2);
			}
		}
	}

	private boolean exameEstaAgrupado(String exame) {
		for (Object[] dadosLinha : dadosAdicionados) {
			// Substring test on the whole space-separated exam list, so a code also matches inside
			// a longer code.
			if (getExame(dadosLinha).contains(exame))
				return true;
		}
		return false;
	}

	/**
	 * Appends the exam to every added row with the same padded tube, filial+requisition and
	 * patient that does not already list it, so more than one row can receive it.
	 */
	private void atualizarLinha(Object[] linhaNew2, String codExame) {
		for (Object[] dadosLinha : dadosAdicionados) {
			if (getRecipiente(dadosLinha).equalsIgnoreCase(getRecipiente(linhaNew2))) {
				if (getFilialRequisicao(dadosLinha).equalsIgnoreCase(getFilialRequisicao(linhaNew2))) {
					if (getPaciente(dadosLinha).equalsIgnoreCase(getPaciente(linhaNew2))
							&& !Arrays.asList(getExame(dadosLinha).split(" ")).contains(codExame))
						dadosLinha[indexExame] = new String(dadosLinha[indexExame].toString() + " " + codExame);
				}
			}
		}
	}

	private boolean mostrarExamesIndividualmente() {
		return checkMostrarIndividual.isSelected();
	}

	/**
	 * Grouping ignores the exam code; tube, filial+requisition and patient alone decide whether an
	 * entry exists to merge into.
	 */
	private boolean existeExameParaAgrupar(Object[] linha, String exame) {
		for (Object[] dadosLinha : dadosAdicionados) {
			if (getRecipiente(dadosLinha).equalsIgnoreCase(getRecipiente(linha))) {
				if (getFilialRequisicao(dadosLinha).equalsIgnoreCase(getFilialRequisicao(linha))) {
					if (getPaciente(dadosLinha).equalsIgnoreCase(getPaciente(linha)))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Método para adicionar na Grid
	 * 
	 * @param novaFilialRequisicao
	 * @param contador
	 * @param tuboAux
	 * @param linhaNew2
	 */
	private void adicionarNaGrid(String novaFilialRequisicao, int contador, String tuboAux, Object[] linhaNew2) {
		if (!foiAdicionado(linhaNew2)) {
			// The counter field text is copied into the row only for counter-sending equipment and
			// only when it is not empty.
			if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
				linhaNew2[indexContador] = textContador.getText();
			// Inserting at index contador puts the row ahead of the entries already there;
			// incrementing the parameter changes only this method's local copy.
			dadosAdicionados.add(contador, linhaNew2);
			// Records the key that validaRequisicao checks when deciding a curve exam is already
			// present.
			tuboAdicionadosNaGrid.add(novaFilialRequisicao + preencherZeroRecipiente(tuboAux));
			contador++;
		}
	}

	private void adicionarNaGrid(String novaFilialRequisicao, Object[] linha, String exame) {
		String requisicao = Integer.valueOf(getRequisicao(linha)).toString();
		String requisicaoDigitado = getTextoDigitado();
		if ((requisicaoDigitado.length()) >= ParametrosGerais.getDigitosTuboRequisicao()) {
			requisicaoDigitado = Integer.valueOf(getTextoDigitado().substring(ParametrosGerais.getDigitosTuboFilial()))
					.toString();
		}
		// Appends the typed text once more, so a plain entry ends with the source columns, then
		// the curve flag, then the typed code.
		Object[] novaLinha = ArraysUtil.concatenar(linha.clone(), new Object[] { getTextoDigitado() });
		Object tuboDaLinha = novaLinha[novaLinha.length - 1];

		if (!foiAdicionado(novaLinha)) {
			if ((tuboDaLinha != null) && !foiAdicionado(novaLinha)) {
				if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
					novaLinha[indexContador] = textContador.getText();
				dadosAdicionados.add(novaLinha);
				// Key uses the normalised typed text as the tube part, whatever its length.
				tuboAdicionadosNaGrid.add(novaFilialRequisicao + preencherZeroRecipiente(getTextoDigitado()));
			}
		}
	}

	/**
	 * metodo que verifica se a linha ja foi adicionada
	 * 
	 * @param outra
	 * @return
	 */
	private boolean foiAdicionado(Object[] outra) {
		for (Object[] linha : dadosAdicionados) {
			// Exam codes compare exactly, including case; filial, requisition, normalised tube,
			// material and patient compare ignoring case.
			if (getExame(linha).equals(getExame(outra)) && getFilial(linha).equalsIgnoreCase(getFilial(outra))
					&& getRequisicao(linha).equalsIgnoreCase(getRequisicao(outra))
					&& getRecipiente(linha).equalsIgnoreCase(getRecipiente(outra))
					&& getMaterial(linha).equalsIgnoreCase(getMaterial(outra))
					&& getPaciente(linha).equalsIgnoreCase(getPaciente(outra)))
				return true;
		}
		return false;
	}

	/**
	 * metodo que verifica se a linha ja foi adicionada
	 * 
	 * @param outra
	 * @param exame
	 * @return
	 */
	private boolean foiAdicionado(Object[] outra, String exame) {
		for (Object[] linha : dadosAdicionados) {
			// Same test as the one-argument form, but against the given exam code instead of the
			// row's exam column.
			if (getExame(linha).equals(exame) && getFilial(linha).equalsIgnoreCase(getFilial(outra))
					&& getRequisicao(linha).equalsIgnoreCase(getRequisicao(outra))
					&& getRecipiente(linha).equalsIgnoreCase(getRecipiente(outra))
					&& getMaterial(linha).equalsIgnoreCase(getMaterial(outra))
					&& getPaciente(linha).equalsIgnoreCase(getPaciente(outra)))
				return true;
		}
		return false;
	}

	/**
	 * metodo para preencher zeros no tubo (recipiente)
	 * 
	 * @param tuboAux
	 * @return
	 */
	private String preencherZeroRecipiente(String tuboAux) {
		return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboTubo());
	}

	private String preencherZeroRequisicao(String tuboAux) {
		return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboRequisicao());
	}

	private boolean dadosAdicionadosSaoEquivalentes(Object[] exameRequisicao, String recipiente, String exame,
			DadosEtiqueta etiquetaAdicionado) {
		// Requisition and normalised tube must match exactly, while the exam code may differ in
		// case.
		return (getFilialRequisicao(exameRequisicao).equals(etiquetaAdicionado.getFilialRequisicao())
				&& recipiente.equals(etiquetaAdicionado.getRecipiente())
				&& etiquetaAdicionado.getExame().equalsIgnoreCase(exame));
	}

	private DadosEtiqueta criarDadosEtiquetaAdicionado(int indiceLinhaAdicionada) {
		DadosEtiqueta etiquetaAdicionado;
		Object[] exameRequisicaoAdicionada = dadosAdicionados.get(indiceLinhaAdicionada);

		// Null requisition or tube columns become empty strings, so such an entry cannot match a
		// real label; a null tube also blanks the exam.
		String filialRequisicaoAdicionada = "";
		if (exameRequisicaoAdicionada[indexRequisicao] != null) {
			filialRequisicaoAdicionada = getFilialRequisicao(exameRequisicaoAdicionada);
		}
		String recipienteAdicionado = "";
		String exameAdicionado = "";
		if (exameRequisicaoAdicionada[indexTubo] != null) {
			recipienteAdicionado = Funcoes.preencheZero(exameRequisicaoAdicionada[indexTubo].toString(),
					ParametrosGerais.getDigitosTuboTubo());
			exameAdicionado = exameRequisicaoAdicionada[indexExame].toString();
		}
		etiquetaAdicionado = new DadosEtiqueta(filialRequisicaoAdicionada, exameAdicionado, recipienteAdicionado);

		return etiquetaAdicionado;
	}

	private boolean contadorFoiAdicionado() {
		if (equipamento.isContadorEnvio()) {
			if (dadosAdicionados.size() > 0) {
				for (int i = 0; i < dadosAdicionados.size(); i++) {
					Object[] req = dadosAdicionados.get(i);
					String cont = req[indexContador] == null ? null : req[indexContador].toString();
					// A null counter on an entry never matches, since equalsIgnoreCase returns
					// false for null.
					if (textContador.getText().equalsIgnoreCase(cont)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private DadosEtiqueta criarDadosEtiqueta() {
		// Uso o codigo digitado na requisicao para preencher a etiqueta
		DadosEtiqueta etiqueta = new DadosEtiqueta(Variaveis.filialPadrao, getTextoDigitado());

		// Verifica se o tamanho do tubo é o configurado (filial + requisição + tubo)
		if (tamanhoDoTuboEhValido()) {
			String filialRequisicao = getTextoDigitado().substring(0,
					(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
			String recipiente = getTextoDigitado().substring(
					(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()),
					(getTextoDigitado().length()));
			etiqueta = new DadosEtiqueta(filialRequisicao, "", recipiente);
		} else {
			// Exactly filial+requisition digits: the first 2 characters are the filial and the
			// next 6 the requisition, with no tube part.
			if (tamanhoDoTuboEhFilialRequisicao()) {
				etiqueta = new DadosEtiqueta(getFilialDoTubo(), getRequisicaoDoTubo());
			} else {
				// Up to the requisition digit count: the whole text is the requisition, normalised
				// to 6 digits, under the default filial.
				if (tamanhoDoTuboEhRequisicao()) {
					etiqueta = new DadosEtiqueta(preecherZeroFilial(Variaveis.filialPadrao),
							preencherZeroRequisicao(getTextoDigitado()));
				} else {
					// Any other length: a requisition longer than 6 characters is cut to those
					// after the 2-digit filial prefix, e.g. "011234567" gives "123456", under the
					// default filial.
					String filial = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					String requisicao = etiqueta.getLenghtRequisicao() > ParametrosGerais.getDigitosTuboRequisicao()
							? etiqueta.getRequisicao().substring(ParametrosGerais.getDigitosTuboFilial(),
									Math.min(ParametrosGerais.getDigitosTuboFilial()
											+ ParametrosGerais.getDigitosTuboRequisicao(),
											etiqueta.getRequisicao().length()))
							: Funcoes.preencheZero(etiqueta.getRequisicao(),
									ParametrosGerais.getDigitosTuboRequisicao());
					etiqueta = new DadosEtiqueta(filial, requisicao);
				}
			}
		}
		return etiqueta;
	}

	/**
	 * metodo para preencher zeros no tubo (filial)
	 * 
	 * @param tuboAux
	 * @return
	 */
	private String preecherZeroFilial(String tuboAux) {
		return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboFilial());
	}

	private boolean tamanhoDoTuboEhRequisicao() {
		// Also true for lengths below the configured count, so short codes are treated as bare
		// requisitions.
		return (getLenghtDoTubo() <= getLenghtDaRequisicaoNaConfiguracao());
	}

	private boolean tamanhoDoTuboEhFilialRequisicao() {
		return (getLenghtDoTubo() == getLenghtDaFilialRequisicaoNaConfiguracao());
	}

	/**
	 * metodo para obter exames filho
	 * 
	 * @param tubo
	 * @param linha
	 * @param rec
	 * @param exame
	 * @return
	 * @throws SQLException
	 */
	private List<BDExame> getExamesFilho(String tubo, Object[] linha, String rec, String exame) throws SQLException {
		List<BDExame> examesFilho = new ArrayList<BDExame>();
		if (tamanhoDoTuboEhValido()) {
			examesFilho.addAll(getExamesFilho(getFilial(linha), getInterfaceamento(linha), getRequisicao(linha), exame,
					linha[indexMaterial].toString(), rec));
		} else {
			examesFilho.addAll(getExamesFilho(getFilial(linha), getInterfaceamento(linha), getRequisicao(linha), exame,
					linha[indexMaterial].toString(), rec));
		}
		// When the requisition itself has no child exams, the lookup moves on to the related
		// requisitions checked in validaCurvaRequisicaoFilha.
		examesFilho.addAll(validaCurvaRequisicaoFilha(linha, rec, exame, examesFilho));

		return examesFilho;
	}

	/**
	 * Método para validar curva de requisição filha
	 * 
	 * @param linha
	 * @param rec
	 * @param exame
	 * @param examesFilho
	 * @return
	 * @throws SQLException 
	 */
	private List<BDExame> validaCurvaRequisicaoFilha(Object[] linha, String rec, String exame,
			List<BDExame> examesFilho) throws SQLException {
		List<BDExame> examesFilhoDesm = new ArrayList<BDExame>();
		// Runs only when the direct lookup found nothing; a null list of requisitions yields an
		// empty result.
		if (examesFilho.isEmpty()) {
			Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, getRequisicao(linha), false);
			if (requisicoes != null) {
				for (Integer req : requisicoes) {
					List<BDExame> exames = getExamesFilho(getFilial(linha), getInterfaceamento(linha), req.toString(),
							exame, linha[indexMaterial].toString(), rec);
					if (!exames.isEmpty()) {
						examesFilhoDesm.addAll(exames);
						// Stops at the first related requisition that returns children, so later
						// ones are never queried.
						return examesFilhoDesm;
					}
				}
			}
		}
		return examesFilhoDesm;
	}

	private String getInterfaceamento(Object[] linha) {
		return linha[indexInterface].toString();
	}

	private String getRequisicao(Object[] linha) {
		// Everything after the filial prefix, e.g. with 2 filial digits "01123456" gives "123456";
		// the column must hold at least that many characters.
		return getFilialRequisicao(linha).substring(ParametrosGerais.getDigitosTuboFilial());
	}

	private String getFilial(Object[] linha) {
		// The first getDigitosTuboFilial characters of the code, e.g. "01" from "01123456".
		return getFilialRequisicao(linha).substring(0, ParametrosGerais.getDigitosTuboFilial());
	}

	private String getFilialRequisicao(Object[] linha) {
		return linha[indexRequisicao].toString();
	}

	private String getFilialDoTubo() {
		return (getTextoDigitado().substring(0, ParametrosGerais.getDigitosTuboFilial()));
	}

	private String getRequisicaoDoTubo() {
		return (getTextoDigitado().substring(ParametrosGerais.getDigitosTuboFilial(),
				ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
	}

	private String getExame(Object[] linha) {
		return linha[indexExame].toString();
	}

	private String getRecipiente(Object[] linha) {
		return preencherZeroRecipiente(linha[indexTubo].toString());
	}

	private String getMaterial(Object[] linha) {
		return linha[indexMaterial].toString();
	}

	private String getPaciente(Object[] linha) {
		return linha[indexNomePaciente].toString();
	}

	/**
	 * Metodo para retornar linhas
	 * 
	 * @param i
	 * @return
	 */
	private Object[] getLinhas(int i) {
		return (Object[]) exames.get(i);
	}

	/**
	 * Método para verificar se código do tubo está vazio
	 * 
	 * @return
	 */
	private boolean codigoDoTuboEstaVazio() {
		return Funcoes.textoVazio(getTextoDigitado());
	}

	/**
	 * Método para validar tamanho do tubo
	 * 
	 * @return
	 */
	private boolean tamanhoDoTuboEhValido() {
		return (getLenghtDoTubo() == getLenghtDoTuboNaConfiguracao());
	}

	/**
	 * Método para obter tamanho do tubo na configuracao
	 * 
	 * @return
	 */
	private int getLenghtDoTuboNaConfiguracao() {
		return (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo());
	}

	private int getLenghtDaFilialRequisicaoNaConfiguracao() {
		return (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
	}

	private int getLenghtDaRequisicaoNaConfiguracao() {
		return (ParametrosGerais.getDigitosTuboRequisicao());
	}

	/**
	 * 
	 * @return tamanho do tubo
	 */
	private int getLenghtDoTubo() {
		return getTextoDigitado().length();
	}

	/**
	 * 
	 * @return código do tubo
	 */
	private String getRecipienteDoTubo() {
		Integer tamanhoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
		if (tamanhoTubo <= textRequisicao.getText().length()) {
			return textRequisicao.getText()
					.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		} else
			return textRequisicao.getText();
	}

	/**
	 * Método para obter o texto digitado
	 * 
	 * @return texto digitado
	 */
	private String getTextoDigitado() {
		return textRequisicao.getText();
	}

	/**
	 * Método para obter exames filho
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @return
	 * @throws SQLException 
	 */
	private List<BDExame> getExamesFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		// Delegates to BDUtil.getDesmExamesFilhosX with filial, interface, requisition, exam and
		// material codes.
		return BDUtil.getDesmExamesFilhosX(fil_codigo, int_codigo, req_codigo, exa_codigo,
				mco_codigo);
	}

	/**
	 * Método para preencher a tabela
	 */
	private void populateTable() {
		// The model is emptied row by row and rebuilt from dadosAdicionados, so the list is the
		// single source of what is shown.
		while (tableRequisicao.getRowCount() > 0)
			tableModel.removeLine(0);

		for (int i = 0; i < dadosAdicionados.size(); i++) {
			Object[] o = dadosAdicionados.get(i);
			// Grouped view gives one table row per entry, keeping table row i equal to entry i,
			// which removerRequisicao and editaRequisicao rely on. Individual view gives one row
			// per space-separated exam.
			if (!mostrarExamesIndividualmente()) {
				String[] line = new String[3];
				line[0] = getFilialRequisicao(o);
				line[1] = o[indexNomePaciente].toString();
				line[2] = getExame(o);
				tableModel.addLine(line);
			} else {
				String[] exames = getExame(o).split(" ");
				for (String e : exames) {
					String[] line = new String[3];
					line[0] = getFilialRequisicao(o);
					line[1] = o[indexNomePaciente].toString();
					line[2] = e;
					tableModel.addLine(line);
				}
			}

			// Runs after each entry, so once the loop ends the last row is scrolled into view and
			// selected.
			tableRequisicao.scrollRectToVisible(
					tableRequisicao.getCellRect(tableModel.getRowCount() - 1, 0, false));
			tableRequisicao.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
		}

		tableRequisicao.setModel(tableModel);
	}

	/**
	 * Método para obter requisições
	 * 
	 * @return requisições
	 */
	public ArrayList getRequisicoes() {
		return dadosAdicionados;
	}

	/**
	 * metodo para validar lote
	 * 
	 * @return
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) this.equipamento.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) this.equipamento.examesPendentes).getExames();

		for (int i = 0; i < dadosAdicionados.size(); i++) {
			Object[] req = dadosAdicionados.get(i);
			// These parse calls expect numeric text and raise NumberFormatException otherwise;
			// leading zeros drop out, so "01123456" and "1123456" compare equal.
			int requisicao = Integer.parseInt(getFilialRequisicao(req));
			int tubo = Integer.parseInt(req[indexTubo].toString());

			int row = validaExisteExame(requisicao, tubo);
			if (row >= 0) {
				// The pending-list check runs only for entries that still match a source row and
				// carry a counter.
				if (req[indexContador] != null) {
					int contador = Integer.parseInt(req[indexContador].toString());
					if (validaExisteExamePendente(contador, pendentes)) {
						// The first counter found among pending exams stops the batch and keeps
						// the dialog open.
						Funcoes.mensagem(this,
								"O contador " + contador + " já esta cadastrado\npara exame que espera retorno!",
								Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * metodo que valida se o exame ja existe
	 * 
	 * @param requisicao
	 * @param tubo
	 * @return
	 */
	private int validaExisteExame(int requisicao, int tubo) {
		for (int i = 0; i < exames.size(); i++) {
			Object[] exame = getLinhas(i);
			int requisicaoExame = Integer.parseInt(getFilialRequisicao(exame));
			int tuboExame = Integer.parseInt(exame[indexTubo].toString());
			// Matches on numeric requisition and tube, returning the first source row index, or
			// -1.
			if (requisicao == requisicaoExame && tubo == tuboExame) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * metodo que valida se o exame pendente ja existe
	 * 
	 * @param contador
	 * @param pendentes
	 * @return
	 */
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
			// Pending rows are read with the same counter column position as the source rows.
			int contadorExame = Integer.parseInt(pendente[indexContador].toString());
			if (contador == contadorExame) {
				return true;
			}
		}
		return false;
	}

	private void editaRequisicao() {
		if (equipamento.isContadorEnvio()) {
			// Editing needs grouped view, because the selected table row is used directly as an
			// entry index.
			if (!mostrarExamesIndividualmente()) {
				int row = tableRequisicao.getSelectedRow();
				Object[] req = dadosAdicionados.get(row);
				textRequisicao.setText(getFilialRequisicao(req));
				textNomePaciente.setText(req[indexNomePaciente].toString());
				// Loads the entry back into the fields and moves focus to the counter.
				textContador.setText(req[indexContador].toString());
				textContador.grabFocus();
			}
		}
	}

	private void removerRequisicao(int row) {
		// In grouped view the table row is the entry index; in individual view the row holds one
		// exam, so matching entries are searched by requisition code and exam.
		if (!mostrarExamesIndividualmente()) {
			dadosAdicionados.remove(row);
		} else {
			String requisicao = tableRequisicao.getValueAt(row, 0).toString();

			// Every entry with that requisition code is checked, and i is stepped back after each
			// removal so the following entry is not skipped.
			for (int i = 0; i < dadosAdicionados.size(); i++) {
				Object[] req = dadosAdicionados.get(i);
				String reqCodigo = getFilialRequisicao(req);
				if (requisicao.equals(reqCodigo)) {
					String[] exames = getExame(req).split(" ");
					// An entry whose single exam is the selected one is dropped whole. Otherwise only
					// the selected exam is taken out, and the entry goes once no exam remains.
					if (exames.length == 1) {
						if (exames[0].equals(tableRequisicao.getValueAt(row, 2).toString()))
							dadosAdicionados.remove(i--);
					} else {
						String exameRemover = tableRequisicao.getValueAt(row, 2).toString();
						StringBuilder exas = new StringBuilder();
						for (String e : exames) {
							if (!e.equals(exameRemover)) {
								exas.append(e).append(" ");
							}
						}
						if (exas.toString().trim().length() == 0) {
							dadosAdicionados.remove(i--);
						} else {
							req[indexExame] = exas.toString().trim();
						}
					}
				}
			}
		}
	}
}
