package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener {

	/**
	 * Parsed from a string because a Java integer literal with leading zeros would be read as
	 * octal.
	 */
	private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");

	private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);

	private JTable tabela = new JTable(modelo);

	private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'd', this);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir ▼", 'I', this);
	private JButton buttonRequisicao = ComponenteFactory.novoJButton("Requisição", 'R', this);
	private JButton buttonDadosPaciente = ComponenteFactory
			.novoJButton("" + DADOS_PACIENTE_CLIENTE_PROPRIETARIO + ((char) 9650), 'D', this);
	private JButton buttonAprovacao = ComponenteFactory.novoJButton("Aprovar", 'p', this);
	private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', this);

	private JButton buttonBuscaPaciente = ComponenteFactory.novoJButton(this, true);
	private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private TTextField textSolicitante = new TTextField(100);

	private JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);

	private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't',
			this);
	private JCheckBox checkCarregaExamesAgrupamento = ComponenteFactory
			.novoJCheckBox("Carregar exames de agrupamento", 'g', this);
	private TTextField textValidade = new TTextField(20, 4);
	private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);

	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada();
	private String senhaGerada;

	private JButton buttonAprovadoPor = ComponenteFactory.novoJButton("Responsável pela aprovação", 'P', this);
	private JComboBox comboAcrescimo = new JComboBox(new String[] { "%", "$" });
	private JComboBox comboDesconto = new JComboBox(new String[] { "%", "$" });

	private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);

	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem menuPadraoOrcamento = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoProposta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoEmail = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoIdentificacaoColeta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão",
			this);

	private JMenuItem menuInstrucoesColetaSelecionado = ComponenteFactory
			.novoJMenuItem(menuInstrucoesColeta, "Exame Selecionado", this);
	private JMenuItem menuInstrucoesColetaTodosPagina = ComponenteFactory
			.novoJMenuItem(menuInstrucoesColetaTodos, "Página separada", this);
	private JMenuItem menuInstrucoesColetaTodosAgrupada = ComponenteFactory
			.novoJMenuItem(menuInstrucoesColetaTodos, "Agrupada", this);

	private JPopupMenu menuDescontoAcrescimo = new JPopupMenu();
	private JMenuItem menuAplicarAcrescimo = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Acréscimo",
			this);
	private JMenuItem menuAplicarDesconto = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Desconto",
			this);
	private JMenuItem menuRemoverAcrescimo = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo,
			"Remover acréscimo", this);
	private JMenuItem menuRemoverDesconto = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo,
			"Remover desconto", this);

	private boolean possuiRequisicao = false;

	private void painelSenhaSolicitarAtendimento() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					// Stored only when the user confirms the dialog, so a cancelled call leaves
					// the previous senha in place.
					Variaveis.retornoAtendimentoPainelSenhas = senha;
					utilizarSenha();
				}
			}
		}
	}

	private void painelSenhaSolicitarFila() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
			SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					// Unlike painelSenhaSolicitarAtendimento, this does not store a senha in
					// Variaveis before calling utilizarSenha.
					utilizarSenha();
				}
			}
		}
	}

	private void painelRepetirUltimaSenha() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			// Passing true repeats the last senha. It is only displayed, and never stored or
			// applied to this form.
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
			}
		}
	}

	private void painelChamarPacientePorNome() {
		ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
		if (chamadaPaciente != null && (!Funcoes.textoVazio(labelNomePaciente.getText())
				|| !Funcoes.textoVazio(textSolicitante.getText()))) {
			// The patient name takes precedence over the solicitante. If both are empty, the
			// dialog opens without a name.
			String nomePac = !Funcoes.textoVazio(labelNomePaciente.getText())
					? labelNomePaciente.getText() : textSolicitante.getText();

			chamadaPaciente.setPaciente(nomePac);
		}

		if (chamadaPaciente != null) {
			chamadaPaciente.setVisible(true);
		}
	}

	/**
	 * Reads the shared Variaveis.retornoAtendimentoPainelSenhas, so it shows whatever senha was
	 * last stored there. A null identificador leaves the label as it was.
	 */
	private void utilizarSenha() {
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null) {
			senhaGerada = Variaveis.retornoAtendimentoPainelSenhas.getIdentificador();
			lblSenhaGerada.setPreferredSize(new Dimension(150, 25));
			lblSenhaGerada
					.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
			lblSenhaGerada
					.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());

			lblSenhaGerada.setVisible(true);
			lblSenhaGerada.repaint();
		}
	}

	private void removeSenha() {
		lblSenhaGerada.setVisible(false);
		limpaDadosAtendimento();
		// Resets to an empty DTO, not null, because the methods here call getIdentificador() on it
		// directly.
		Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
	}

	private boolean possuiAcessoSolicitarSenhas() {
		return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
	}

	private String getSenha() {
		StringBuilder senha = new StringBuilder("Utilizar Senha: ");
		senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
		return senha.toString();
	}

	private void limpaDadosAtendimento() {
		// Resets only when a non-empty identificador is present.
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null
				&& !Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		}
	}

	private int getAlturaPainelDadosPaciente() {
		// Filial types "V" and "C" get the taller panel (130 versus 110). tipoFilialPadrao must
		// not be null.
		if (!Variaveis.tipoFilialPadrao.equals("V")
				&& !Variaveis.tipoFilialPadrao.equals("C")) {
			return 110;
		} else {
			return 130;
		}
	}

	private boolean isExisteTaxa() {
		Statement st = Conexao.getStatement();
		StringBuilder bui = new StringBuilder();
		bui.append("select count(tax_codigo) as quantidade from taxa ");
		bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);

		try {
			ResultSet rs = Conexao.executeQuery(st, bui.toString());
			// True only when the current filial has at least one taxa. A SQL error is shown to the
			// user and the method returns false.
			if (null != rs && rs.next() && rs.getInt("quantidade") > 0) {
				return true;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return false;
	}

	/**
	 * Flags are saved as "1" or "0" and the combos as "%" or "$", under the user parameter
	 * "Orcamento.selecoes". The carregarExamesDesmembrados tag holds the agrupamento checkbox.
	 */
	private void gravaConfiguracoesUsuario() {
		StringBuilder xml = new StringBuilder("<orcamento>");

		xml.append("<mostrarValores>").append(checkValor.isSelected() ? "1" : "0")
				.append("</mostrarValores>");
		xml.append("<carregarExamesDesmembrados>")
				.append(checkCarregaExamesAgrupamento.isSelected() ? "1" : "0")
				.append("</carregarExamesDesmembrados>");
		// Both combos are built with items and a default selection, so getSelectedItem() is not
		// null here.
		xml.append("<comboAcrescimo>").append(comboAcrescimo.getSelectedItem().toString())
				.append("</comboAcrescimo>");
		xml.append("<comboDesconto>").append(comboDesconto.getSelectedItem().toString())
				.append("</comboDesconto>");

		xml.append("</orcamento>");
		ParametrosUsuarios.setValor("Orcamento.selecoes", xml.toString());
	}

	private void mostrarMenuDesconto(int linha) {
		if (linha < -1) {
			return;
		}
		// When the orcamento already has a requisição, the table's popup is removed instead of
		// shown.
		if (!possuiRequisicao) {
			menuDescontoAcrescimo.show(tabela, tabela.getX() / 2, tabela.getRowHeight() * linha);
		} else {
			tabela.setComponentPopupMenu(null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			// Hides both this panel and the dialog that hosts it, if any.
			setVisible(false);
			if (getTopLevelAncestor() instanceof JDialog) {
				getTopLevelAncestor().setVisible(false);
			}
		} else if (e.getSource() == buttonNovo) {
			novo();
		} else if (e.getSource() == buttonDadosPaciente) {
			mostrarOcultarDadosPaciente();
		} else if (e.getSource() == buttonBuscaValidade) {
			Funcoes.mostraData(textValidade, buttonBuscaValidade, (JPanel) textValidade.getParent(),
					true);
		} else if (e.getSource() == buttonBuscaExame) {
			pesquisaExame();
		} else if (e.getSource() == buttonBuscaPaciente) {
			pesquisaPaciente();
		} else if (e.getSource() == buttonCancelar) {
			cancelar();
		} else if (e.getSource() == buttonBuscaForma) {
			pesquisaFormaPagamento();
		} else if (e.getSource() == buttonImprimir) {
			// The print submenus are rebuilt on every click, before the popup is shown, so they
			// reflect the current state.
			abrirMenuImprimirOrcamento();
			abrirMenuImprimirProposta();
			abrirMenuImprimirIdentificacaoColeta();
			validaMenuInstrucaoColeta();
			menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(),
					buttonImprimir.getY() + buttonImprimir.getHeight());
		} else if (e.getSource() == buttonOK) {
			adicionarExame();
		} else if (e.getSource() == buttonRequisicao) {
			criarRequisicao();
		} else if (e.getSource() == menuPadraoOrcamento) {
			imprimir(true, null);
		} else if (e.getSource() == buttonSalvar) {
			try {
				// Any exception from saving is shown to the user instead of propagating out of the
				// event handler.
				salvar(false, true, true, false, false);
			} catch (Exception e2) {
				ErrorLogger.mostraMensagem(this, e2.getMessage(), e2.getStackTrace(),
						"Orcamento (733)");
			}
		} else if (e.getSource() == buttonEditar) {
			editar();
		} else if (e.getSource() == menuRemoverDesconto) {
			removerAcrescimoDescontoExame(true);
		} else if (e.getSource() == menuAplicarDesconto) {
			aplicarAcrescimoDescontoExame(true);
		} else if (e.getSource() == menuRemoverAcrescimo) {
			removerAcrescimoDescontoExame(false);
		} else if (e.getSource() == menuAplicarAcrescimo) {
			aplicarAcrescimoDescontoExame(false);
		} else if (e.getSource() == menuInstrucoesColetaSelecionado) {
			try {
				imprimirInstrucaoColetaSelecionada();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(),
						e1.getStackTrace());
			}
		} else if (e.getSource() == menuInstrucoesColetaTodosPagina
				|| e.getSource() == menuInstrucoesColetaTodosAgrupada) {
			try {
				// The same handler serves both items; true selects the grouped layout.
				imprimirTodasInstrucoesColeta(e.getSource() == menuInstrucoesColetaTodosAgrupada);
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(),
						e1.getStackTrace());
			}
		} else if (e.getSource() == buttonAprovacao) {
			aprovarOrcamento();
		} else if (e.getSource() == menuPadraoProposta) {
			imprimirProposta(true, null);
		} else if (e.getSource() == itemAdicionarConvenio) {
			try {
				adicionarConvenio();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível adicionar o convênio na tabela", e1.getStackTrace());
			}
		} else if (e.getSource() == itemTaxa) {
			apresentarTaxas();
		} else if (e.getSource() == itemHistorico) {
			DialogoHistoricoOrcamento dia = new DialogoHistoricoOrcamento(
					(Window) getTopLevelAncestor(), Variaveis.filialPadrao, labelCodigo.getText());
			dia.setVisible(true);
		} else if (e.getSource() == buttonOpcoes) {
			abrirMenuEnviarEmailProposta();
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(),
					buttonOpcoes.getY() + buttonOpcoes.getHeight());
		} else if (e.getSource() == menuPadraoEmail) {
			validarTipoFilial(true, null, false);
		} else if (e.getSource() == buttonAprovadoPor) {
			visualizarAprovadoPor(orcamentoSalvo);
		} else if (e.getSource() == menuPadraoIdentificacaoColeta) {
			imprimirIdentificacaoColeta(true, null);
		} else if (e.getSource() == buttonBuscaMedico) {
			pesquisaMedico();
		}
	}

	/**
	 * Lets the user pick convenios and appends a priced column for each new one. Nothing changes
	 * if the dialog is unavailable or cancelled.
	 */
	private void adicionarConvenio() throws SQLException {
		SelecionaConvenio sc = SelecionaConvenio.novaInstancia(getTopLevelAncestor());
		if (sc != null) {
			sc.setAbrirVazio(true);
			sc.setVisible(true);
			if (sc.getOK()) {
				List<DadosConvenios> convenios = sc.getConvenios();
				ArrayList<DadosConvenios> conveniosTemporaria = new ArrayList<DadosConvenios>();
				// Only convenios whose codigo is not already a column are added. Picking
				// duplicates or existing ones adds nothing for them.
				conveniosTemporaria.addAll(buscarConveniosNaoAdicionados(convenios));
				// colunasConvenios must be extended before inserirColunas and mudarColunas so its
				// indexes stay aligned with the model columns they add.
				colunasConvenios = ArraysUtil.concatenar(colunasConvenios,
						castToArray((conveniosTemporaria)));

				inserirColunas(conveniosTemporaria);

				mudarColunas();

				for (DadosConvenios novosConvenios : conveniosTemporaria) {
					int posicao = -1;
					for (int i = 0; i < colunasConvenios.length; i++) {
						DadosConvenios con = colunasConvenios[i];
						if (con.getCodigo() == novosConvenios.getCodigo()) {
							// The model has QTDE_COLUNAS_FIXAS columns before the first convenio.
							// For example, with 3 fixed columns, the convenio at index 2 is model
							// column 5.
							posicao = i + QTDE_COLUNAS_FIXAS;
							break;
						}
					}
					// If a new convenio's column cannot be located, the method returns at once.
					// Later convenios are skipped and the total is not recalculated.
					if (posicao < 0) {
						return;
					}
					
					// Copies each exam cell of column posicao one column to the right. The loop
					// below overwrites column posicao with a price object, and the exam is then
					// read back from posicao + 1.
					for (int i = 0; i < modelo.getRowCount(); i++) {
						if (modelo.getValueAt(i, posicao) instanceof ExameMatColetaVO) {
							modelo.setValueAt(modelo.getValueAt(i, posicao), i, posicao + 1);
						}
					}
					
					// Only rows above the "Total" row are priced. If that row is not found and the
					// position is zero or negative, no row is priced.
					int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
					for (int linha = 0; linha < diferencaLinhaTotal; linha++) {
						if(modelo.getValueAt(linha, posicao) instanceof ExameMatColetaVO) {
							// Reads from posicao + 1, where the exam was copied just above,
							// because column posicao is replaced with the price object in this
							// same pass.
							ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(linha, posicao + 1);
							DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue());
							DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, exame.getExame().getCodigo(), dadosMaterial);
							// The typed quantity must be numeric, or Integer.valueOf throws
							// NumberFormatException. An empty field counts as a quantity of 1.
							if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
								dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
							} else {
								dadosExame.setQuantidadeExame(1);
							}
							
							DadosConvenios dados = novosConvenios;
							int preco = 0;

							// The result is a status code, not a price. The displayed value comes
							// from dadosExame.getValor().
							preco = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dados, checkValor.isSelected(), false, true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), dadosExame.getQuantidadeExame());
							ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
							// Os códigos 1, 6, 7 e 8 indicam exame não permitido para o convênio
							ob.setNaoPermitido(preco == 1 || preco == 6 || preco == 7 || preco == 8);
							modelo.setValueAt(ob, linha, posicao);
						}
					}

					// Runs once per added convenio, after that convenio's column is filled.
					calcularTotal();
				}
			}
		}
	}

	private DadosConvenios[] castToArray(ArrayList<DadosConvenios> conveniosTemporaria) {
		// The array is pre-sized to the list, so toArray fills it in list order.
		return conveniosTemporaria.toArray(new DadosConvenios[conveniosTemporaria.size()]);
	}

	private void inserirColunas(ArrayList<DadosConvenios> conveniosTemporaria) {
		for (DadosConvenios con : conveniosTemporaria) {
			modelo.insertColumn(con.getFantasia());
		}
	}

	private ArrayList<DadosConvenios> buscarConveniosNaoAdicionados(
			List<DadosConvenios> convenios) {
		final ArrayList<DadosConvenios> temp = new ArrayList<DadosConvenios>();
		for (DadosConvenios con : convenios) {
			if (!convenioEstaNaGrid(con)) {
				temp.add(con);
			}
		}
		return temp;
	}

	private boolean convenioEstaNaGrid(DadosConvenios con) {
		boolean achou = false;
		for (DadosConvenios antigos : colunasConvenios) {
			if (antigos.getCodigo() == con.getCodigo()) {
				achou = true;
				break;
			}
		}
		return achou;
	}

	private void apresentarTaxas() {
		AdicionarTaxa t = AdicionarTaxa.novaInstancia(getTopLevelAncestor());
		if (t != null) {

			t.setTaxas(taxas);
			t.setLocationRelativeTo(getTopLevelAncestor());
			t.setVisible(true);
			if (t.getOK()) {
				// Taxas are replaced only on OK, but the total is recalculated either way.
				taxas = t.getTaxas();
			}
			calcularTotal();
		}
	}
}
