package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.bean.ExameTerceirizadoBean;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener {

	/**
	 * This is evaluated once at class initialization, so a later change to the methodology price
	 * parameter does not change it unless the field is reassigned. Every convenio column index is
	 * an offset from this value.
	 */
	public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[] {"#", "Código", "Exame", "Material", "Metodologia"}) : new ModeloGridTable(new String[] {"#", "Código", "Exame", "Material"});

	private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelUsuario = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	private TTextField textCodigoPaciente = new TTextField(10, 1);
	private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private TTextField textSolicitante = new TTextField(100);
	private TTextField textProprietario = new TTextField(100);
	private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField textEmail = new TTextField(100);
	private TTextField textContato = new TTextField(80);
	private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField textValidade = new TTextField(20, 4);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
	// Código da forma de pagamento
	private TTextField textFormaPagamento = new TTextField(5, 1);
	// Descrição da forma de pagamento
	private JLabel labelDescFormaPagamento = new JLabel("");

	private DadosConvenios[] colunasConvenios = null;

	// Quando verdadeiro, o orçamento não é salvo antes da impressão
	private boolean orcamentoAprovadoAux = false;

	// Imprime o orçamento com o layout padrão ou com o layout do item de menu escolhido
	private void imprimir(boolean usarPadrao, ItemMenuImpressao item) {
		// Validation runs first. On failure, nothing is saved or printed.
		if (!validaCampos(true)) {
			return;
		}

		// This default, one past the fixed columns, remains only when the dialog returns OK
		// without a selection. With a single convenio, the first column after the fixed ones is
		// used.
		int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
		boolean ok = true;

		// Se há mais de um convênio, pede para escolher qual imprimir
		if (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
			NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame)getTopLevelAncestor(), "Selecionando convênio");
			ec.setConvenios(colunasConvenios);
			ec.setTipo(2);
			ec.setVisible(true);
			ok = ec.getOK();

			if (ok && ec.getPosicaoSelecionada() > -1) {
				// A selected index of 0 maps to column QTDE_COLUNAS_FIXAS. Subtracting
				// QTDE_COLUNAS_FIXAS again at the colunasConvenios lookup turns the column back
				// into the same array index.
				posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
			}
		} else {
			posicaoConvenio = QTDE_COLUNAS_FIXAS;
		}

		// Cancelling the convenio dialog returns before saving, so nothing is written.
		if (!ok) {
			return;
		}

		try {
			// Grava o orçamento antes de imprimir
			if (!orcamentoAprovadoAux) {
				// Saving happens before any print data is read. It runs only when the budget is
				// not marked approved and the save button is showing.
				if (buttonSalvar.isVisible()) {
					salvar(true, true, true, false, false);
				}
			}

			// Three helper columns are appended after the report fields. Of them, only
			// "ordenarcolunainmetro" is filled here, with the sort key.
			ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(Impressao.CAMPOS_ORCAMENTO, new String[] {"ordenarcolunainmetro", "colunoisexameinmetro", "ordemadicaoexame"}));
			FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
			LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

			// Desconto and acréscimo are read from the chosen convenio column of their summary
			// rows. When a row is missing, the freshly built default objects are used.
			int pos = pesquisaPosicaoLinha("Desconto");
			RetornoDesconto desconto = new RetornoDesconto(7);

			if (pos > -1) {
				desconto = (RetornoDesconto)modelo.getValueAt(pos, posicaoConvenio);
			}

			pos = pesquisaPosicaoLinha("Acréscimo");
			RetornoAcrescimo acrescimo = new RetornoAcrescimo();

			if (pos > -1) {
				acrescimo = (RetornoAcrescimo)modelo.getValueAt(pos, posicaoConvenio);
			}

			// Exam rows are those above the Total row, and the loops bounded by pos skip the
			// summary rows. If there is no Total row, pos is -1 and those loops run zero times,
			// while the sum below still scans every row.
			pos = pesquisaPosicaoLinha("Total");
			StringBuilder referencias = new StringBuilder();

			// Each distinct methodology reference is collected once, preceded by a newline.
			// Duplicates are detected with indexOf, so a reference that is a substring of one
			// already collected is also skipped.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The exam object is read from the column index equal to getColumnCount(), one
				// past the last counted column.
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());

				if (exame != null && exame.getMetodologia() != null && !Funcoes.textoVazio(exame.getMetodologia().getReferencia()) && referencias.indexOf(exame.getMetodologia().getReferencia()) < 0) {
					referencias.append("\n").append(exame.getMetodologia().getReferencia());
				}
			}

			// Recupera o total de alterações do orçamento
			getQtdeAlteracoesOrcamento();
			BigDecimal valorTotal = BigDecimal.ZERO;

			// This sum covers every row, not only those above Total. It counts only cells holding
			// ObjetoTotalExame whose text is not "Não permitido". A decimal comma becomes a point,
			// so "12,50" adds 12.50.
			for (int i = 0; i < modelo.getRowCount(); i++) {
				String total = modelo.getValueAt(i, posicaoConvenio).toString();

				if ((modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) && !total.equals("Não permitido")) {
					valorTotal = valorTotal.add(new BigDecimal(total.contains(",") ? total.replace(",", ".") : total));
				}
			}

			boolean temExameCertificadoInmetro = false;

			// The loop stops at the first Inmetro exam, so the flag is true if any exam row above
			// Total is certified. A null row keeps the previous value.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());

				// Verifica se o exame é certificado pelo inmetro
				if (null != exame) {
					temExameCertificadoInmetro = exame.getExame().isInmetro();
				}

				if (temExameCertificadoInmetro) {
					break;
				}
			}

			// Valor total do orçamento
			BigDecimal valorTotalOrcamento = BigDecimal.ZERO;

			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());
				DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

				// Recupera informações de Arredondamento
				int casasDecimais = ParametrosGerais.getCasasPrecoExame();
				RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

				// A convenio flagged to use its own decimals overrides the general price precision
				// and rounding for every value rounded in this row.
				if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
					casasDecimais = convenio.getConvenioCasasPrecoExame();
					arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
				}

				// recuperando o Bean do usuario
				UsuarioBean usuarioBean = (UsuarioBean) new evtevex.service.configuracao.UsuarioService().get(labelUsuario.getText());
				// recuperando o Bean do usuario logado
				UsuarioBean usuarioLogado = (UsuarioBean) new evtevex.service.configuracao.UsuarioService().get(Variaveis.login);
				// Monta a forma de pagamento quando o código informado é numérico
				FormaPagamentoVO formaPagamentoVO = null;
				if(!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())){
					formaPagamentoVO = new FormaPagamentoVO();
					formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
					formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
				}

				OrcamentoBean b = null;

				int contadorAlteracoes = 0;
				try {
					// If loading the bean fails, the message is shown and the loop goes on with b
					// null, so the taxes stay empty and the alteration count stays zero.
					b = (OrcamentoBean) getBeanPreenchido(false);
					contadorAlteracoes = new OrcamentoService().contadorAlteracoes(b);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
				}

				StringBuilder bufTaxas = new StringBuilder("");
				BigDecimal totalTaxas = new BigDecimal("0");

				// Pega Taxas
				if (b != null) {
					for (OrcamentoTaxaBean ot : b.getTaxas()) {
						// Each tax passes through doubleValue, so the BigDecimal carries the exact
						// binary value of the double. A tax of 0.1 adds
						// 0.1000000000000000055511151231257827021181583404541015625.
						totalTaxas = totalTaxas.add(new BigDecimal(ot.getValor().doubleValue()));
						if (bufTaxas.length() > 0) {
							bufTaxas.append(",");
						}
						bufTaxas.append(ot.getTaxa().getDescricao());
					}

					// Separators are placed only between items, so a trailing comma here can come
					// only from the last tax description itself.
					if (bufTaxas.toString().trim().endsWith(",")) {
						bufTaxas = new StringBuilder(bufTaxas.substring(0, bufTaxas.length() - 1));
					}
				}

				Object[] linha = new Object[modeloImpressao.getColumnCount()];

				for (String s : Impressao.CAMPOS_ORCAMENTO) {
					int col = modeloImpressao.findColumn(s);

					if (col > -1) {
						// Os campos de desconto e acréscimo usam o arredondamento do preço
						if (s.equalsIgnoreCase("descricoesTaxas")) {
							linha[col] = bufTaxas.toString();
						} else if (s.equalsIgnoreCase("totalTaxas")) {
							linha[col] = totalTaxas;
						} else if (s.equalsIgnoreCase("valorDesconto")) {
							// When the discount text is numeric, its value is printed at two
							// places. Otherwise the object itself goes to the report, or "0" when
							// it is null.
							linha[col] = desconto != null && Funcoes.isNumeric(desconto.toString()) ? desconto.getValor().setScale(2, arredondamentoPreco) : (desconto == null ? "0" : desconto);
						} else if (s.equalsIgnoreCase("percentualDesconto")) {
							linha[col] = desconto != null && Funcoes.isNumeric(desconto.toString()) ? desconto.getPercentual() : (desconto == null ? "0" : desconto);
						} else if (s.equalsIgnoreCase("codigoExame")) {
							linha[col] = exame.getExame().getCodigo();
						} else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
							linha[col] = exame.getExame().isInmetro();
						} else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
							linha[col] = temExameCertificadoInmetro;
						} else if (s.equalsIgnoreCase("descricaoExame")) {
							linha[col] = exame.getExame().getDescricao();
						} else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
							linha[col] = contadorAlteracoes;
						} else if (s.equalsIgnoreCase("materialColetadoExame")) {
							linha[col] = exame.getMaterial().getDescricao();
						} else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
							linha[col] = exame.getMaterial().getAbreviatura();
						} else if (s.equalsIgnoreCase("precoExame")) {
							// This cast, and the one that decides whether the row is printed,
							// require every exam row above Total to hold an ObjetoTotalExame in
							// the chosen column. Otherwise the outer catch ends the print.
							ObjetoTotalExame objetoTotalExame = (ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio);
							linha[col] = objetoTotalExame.getValorTotal().setScale(2, arredondamentoPreco);
						} else if (s.equalsIgnoreCase("fantasiaConvenio")) {
							linha[col] = convenio.getFantasia();
						} else if (s.equalsIgnoreCase("codigoConvenio")) {
							linha[col] = convenio.getCodigo();
						} else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
							linha[col] = convenio.getCnpj();
						} else if (s.equalsIgnoreCase("codigoFilial")) {
							linha[col] = filial.getCodigo();
						} else if (s.equalsIgnoreCase("razaoSocialFilial")) {
							linha[col] = filial.getRazaoSocial();
						} else if (s.equalsIgnoreCase("descricaoFilial")) {
							linha[col] = filial.getDescricao();
						} else if (s.equalsIgnoreCase("foneFilial")) {
							linha[col] = filial.getFone();
						} else if (s.equalsIgnoreCase("nomeCidade")) {
							linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "";
						} else if (s.equalsIgnoreCase("estadoCidade")) {
							linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "";
						} else if (s.equalsIgnoreCase("cnpjFilial")) {
							linha[col] = filial.getCnpj();
						} else if (s.equalsIgnoreCase("enderecoFilial")) {
							linha[col] = filial.getEndereco();
						} else if (s.equalsIgnoreCase("complementoFilial")) {
							linha[col] = filial.getComplemento();
						} else if (s.equalsIgnoreCase("nomeBairro")) {
							linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
						} else if (s.equalsIgnoreCase("faxFilial")) {
							linha[col] = filial.getFax();
						} else if (s.equalsIgnoreCase("cepFilial")) {
							linha[col] = filial.getCep();
						} else if (s.equalsIgnoreCase("codigoUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getCodigo() : Variaveis.login;
						} else if (s.equalsIgnoreCase("nomeUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getNome() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("assinaturaUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getAssinatura() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getCodigo() : Variaveis.login;
						} else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getNome() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getAssinatura() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
							linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
						} else if (s.equalsIgnoreCase("codigoOrcamento")) {
							linha[col] = Funcoes.isNumeric(labelCodigo.getText()) ? Integer.parseInt(labelCodigo.getText()) : 0;
						} else if (s.equalsIgnoreCase("codigoPaciente")) {
							// The patient code and name are printed only when the code is numeric
							// and the name label is not "Não cadastrado". Otherwise both are
							// empty.
							linha[col] = Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equalsIgnoreCase("Não cadastrado") ? textCodigoPaciente.getText() : "";
						} else if (s.equalsIgnoreCase("cpfPaciente")) {
							String cpf = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								cpf = b.getPaciente().getCpf();
							}
							linha[col] = cpf;
						} else if (s.equalsIgnoreCase("cnpjEmpresa")) {
							String cnpj = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								cnpj = b.getPaciente().getCNPJ();
							}
							linha[col] = cnpj;
						} else if (s.equalsIgnoreCase("nomePaciente")) {
							linha[col] = Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equalsIgnoreCase("Não cadastrado") ? labelNomePaciente.getText() : "";
						} else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
							linha[col] = textSolicitante.getText();
						} else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
							linha[col] = textProprietario.getText();
						} else if (s.equalsIgnoreCase("animalOrcamento")) {
							linha[col] = textSolicitante.getText();
						} else if (s.equalsIgnoreCase("foneOrcamento")) {
							linha[col] = textFone.getText();
						} else if (s.equalsIgnoreCase("contatoOrcamento")) {
							linha[col] = textContato.getText();
						} else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
							linha[col] = textFoneContato.getText();
						} else if (s.equalsIgnoreCase("emailOrcamento")) {
							linha[col] = textEmail.getText();
						} else if (s.equalsIgnoreCase("validadeOrcamento")) {
							linha[col] = textValidade.getText();
						} else if (s.equalsIgnoreCase("observacaoOrcamento")) {
							linha[col] = textObservacao.getText();
						} else if (s.equalsIgnoreCase("codigoPrazoEntregaExame")) {
							linha[col] = exame.getPrazoEntrega() != null ? exame.getPrazoEntrega().getCodigo() : "9090";
						} else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
							linha[col] = exame.getPrazoEntrega() != null  ? exame.getPrazoEntrega().getDescricao() : "9090";
						} else if (s.equalsIgnoreCase("referenciaExame")) {
							linha[col] = exame.getMetodologia().getReferencia();
						} else if(s.equalsIgnoreCase("limiteQuantificacaoExame")){
							linha[col] = exame.getLimiteQuantificacao();
						} else if (s.equalsIgnoreCase("referenciasExames")) {
							linha[col] = referencias.toString();
						} else if (s.equalsIgnoreCase("ambExame")) {
							linha[col] = getCodigoAMBConvenio(filial.getCodigo().toString(), String.valueOf(convenio.getCodigo()), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), exame.getMetodologia().getCodigo());
						} else if (s.equalsIgnoreCase("valorAcrescimo")) {
							linha[col] = acrescimo != null && Funcoes.isNumeric(acrescimo.toString()) ? (acrescimo.getValor().setScale(2, arredondamentoPreco)) : (acrescimo == null ? "0" : acrescimo.toString());
						} else if (s.equalsIgnoreCase("percentualAcrescimo")) {
							linha[col] = acrescimo != null && Funcoes.isNumeric(acrescimo.toString()) ? acrescimo.getPercentual() : (acrescimo == null ? "0" : acrescimo.toString());
						} else if (s.equalsIgnoreCase("valorDescontoExame")) {
							if (modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) {
								linha[col] = ((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getValorDesconto().setScale(2, arredondamentoPreco);
							} else {
								linha[col] = "";
							}
						} else if (s.equalsIgnoreCase("valorAcrescimoExame")) {
							if (modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) {
								linha[col] = ((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getValorAcrescimo().setScale(2, arredondamentoPreco);
							} else {
								linha[col] = "";
							}
						} else if (s.equalsIgnoreCase("terceirizado")) {
							ExameTerceirizadoBean exameTerceirizadoBean = new ExameTerceirizadoBean();
							exameTerceirizadoBean.setFilialCodigo(filial != null && filial.getCodigo() != null ? filial.getCodigo().toString() : "");
							exameTerceirizadoBean.setExameCodigo(exame != null && exame.getExame() != null && exame.getExame().getCodigo() != null ? exame.getExame().getCodigo() : "");
							exameTerceirizadoBean.setMaterialColetado(exame != null && exame.getMaterial() != null ? exame.getMaterial().getCodigo().toString() : "");
							exameTerceirizadoBean.setMetodologia(exame != null && exame.getMetodologia() != null && exame.getMetodologia().getCodigo() != null ? exame.getMetodologia().getCodigo().toString() : "");
							linha[col] = new OrcamentoService().consultaTerceirizazao(exameTerceirizadoBean);
						} else if (s.equalsIgnoreCase("valorUnitarioExame") && Variaveis.tipoFilialPadrao.equals("A")) {
							BigDecimal valor = BigDecimal.ZERO;
							// A non-numeric total such as "Não permitido" leaves the unit value at
							// zero.
							if (Funcoes.isNumeric(modelo.getValueAt(i, posicaoConvenio).toString().replaceAll("\\,", "."))) {
								valor = new BigDecimal(modelo.getValueAt(i, posicaoConvenio).toString().replaceAll("\\,", "."));
							}

							Integer quantidade = Integer.valueOf(modelo.getValueAt(i, 4).toString());
							if( quantidade > 0 ) {
								// The unit price is the column total divided by the quantity in
								// column 4, first at the price precision and then at two places.
								// For example, 30,00 over 4 gives 7.50. With a quantity of zero or
								// less the cell stays null.
								linha[col] = valor.divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
							}

						} else if (s.equalsIgnoreCase("quantidadeExameOrcamento") && Variaveis.tipoFilialPadrao.equals("A")) {
							linha[col] = Integer.valueOf(modelo.getValueAt(i, 4).toString());
						} else if(s.equalsIgnoreCase("codigoFormaPagamento")){
							linha[col] = formaPagamentoVO != null ? formaPagamentoVO.getCodigo() : "";
						} else if(s.equalsIgnoreCase("descricaoFormaPagamento")){
							linha[col] = formaPagamentoVO != null ? formaPagamentoVO.getDescricao() : "";
						} else if(s.equalsIgnoreCase("codigoMetodologiaExame")){
							linha[col] = exame.getMetodologia().getCodigo();
						} else if(s.equalsIgnoreCase("descricaoMetodologiaExame")){
							linha[col] = exame.getMetodologia().getDescricao();
						} else if(s.equalsIgnoreCase("celularPaciente")) {
							linha[col] = textFone.getText();
						} else if(s.equalsIgnoreCase("passaportePaciente")) {
							String passaporte = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								passaporte = b.getPaciente().getPassaporte();
							}
							linha[col] = passaporte;
						}
					}

				}

				// The order total is computed only while it is still zero, so in practice on the
				// first exam row, and every later row reuses it. It starts from the sum of exam
				// totals raised to the convenio's minimum, adds the acréscimo, subtracts the
				// desconto, and is raised to the minimum again. Example: minimum 50, exams 40,
				// acréscimo 5, desconto 10 gives 50 + 5 - 10 = 45, which is raised back to 50.
				if (valorTotal != null && valorTotalOrcamento.doubleValue() == 0) {
					BigDecimal valorMinimo = new BigDecimal(convenio.getValorAdicionalMinimoRequisicao());

					if (valorTotal.doubleValue() < valorMinimo.doubleValue()) {
						valorTotalOrcamento = valorMinimo;
					} else {
						valorTotalOrcamento = valorTotal;
					}

					if (acrescimo != null) {
						valorTotalOrcamento = valorTotalOrcamento.add(acrescimo.getValor());
					}

					if (desconto != null) {
						valorTotalOrcamento = valorTotalOrcamento.subtract(desconto.getValor());
					}

					if (valorTotalOrcamento.doubleValue() < valorMinimo.doubleValue()) {
						valorTotalOrcamento = valorMinimo;
					}
				}

				// Exames não permitidos não entram no relatório
				if (!((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getNaoPermitido()) {
					int posicao = modeloImpressao.findColumn("valorTotalOrcamento");
					linha[posicao] = valorTotalOrcamento.setScale(2, arredondamentoPreco);

					// The key puts Inmetro-certified exams ("a") ahead of the others ("z") and
					// keeps grid order inside each group by row index. Compared as text, "a10"
					// precedes "a2", so from ten rows on the order inside a group follows the text
					// of the index.
					String tmp = (exame.getExame().isInmetro() ? "a" : "z") + i;
					linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp;

					// Adiciona a linha
					modeloImpressao.addLine(linha);
				}
			}

			// Printing runs only when a layout exists and its budget template is not empty.
			// Sorting by the Inmetro key happens only in that case.
			if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getOrcamento()))) {
				modeloImpressao.ordenarColunas(modeloImpressao.findColumn("ordenarcolunainmetro"));

				String xml = layout.getOrcamento();
				// The generator uses the general price precision and rounding, not the convenio's.
				Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				gerador.setPreVisualizar(true);
				gerador.executar(xml, modeloImpressao);
			} else {
				Funcoes.mensagem(this, "Modelo de orçamento não definido", 1);
			}
		} catch (Exception e) {
			// Any parse or cast failure while building rows ends here, and no report is shown.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 1183");
		}
	}

}
