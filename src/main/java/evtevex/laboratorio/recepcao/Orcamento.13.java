package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Budget form whose grid lists exams. geraModeloOrcamento turns the grid rows into the print
 * model.
 */
public class Orcamento extends FrmPadrao implements ActionListener {

	/**
	 * Index of the methodology column read in geraModeloOrcamento when methodology pricing is on.
	 */
	private int COLUNA_METODOLOGIA = 5;

	/**
	 * The column set is chosen once, when the form is built. Changing the methodology-price
	 * parameter later leaves this grid's headers as they were.
	 */
	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia()
			? new ModeloGridTable(new String[]{"#", "C\u00f3digo", "Exame", "Material", "Metodologia"})
			: new ModeloGridTable(new String[]{"#", "C\u00f3digo", "Exame", "Material"});

	/**
	 * Shown budget code. Its text is what prints as codigoOrcamento.
	 */
	private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	/**
	 * Its text is parsed back as "dd/MM/yyyy HH:mm" when printing.
	 */
	private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	/**
	 * Stays null until assigned. Most print fields then fall back to "" or 0.
	 */
	private OrcamentoBean orcamentoSalvo = null;

	/*
	 * Builds the printable budget model from the grid rows: grouped exams first,
	 * then the exams without grouping, one output line per exam.
	 */
	private ModeloGridTable geraModeloOrcamento(int pos, DadosConvenios convenio, RetornoDesconto desconto, RetornoAcrescimo acrescimo, FilialBean filial, UsuarioBean usuarioLogado, LayoutBean layout, FormaPagamentoVO formaPagamento, int posicaoColunaConvenio) throws SQLException {
		// Printing needs a layout whose budget template text is not empty. Otherwise the else
		// branch warns and returns null.
		if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getOrcamento()))) {
			DadosProposta proposta = new DadosProposta();
			// Only the first pos rows are read, capped by the grid's row count.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The row's ExameMatColetaVO sits at index getColumnCount(), one past the last
				// declared header. The grid must keep it there, since no visible column is read
				// for it.
				ExameMatColetaVO examePai = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());
				// With methodology pricing the methodology is read from grid column
				// COLUNA_METODOLOGIA. Otherwise it comes from the exam row object.
				MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ? (MetodologiaVO)modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
				ObjetoTotalExame objetoTotal = null;
				// The cell may hold something other than an ObjetoTotalExame. Then objetoTotal
				// stays null and the row is not added below.
				if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) objetoTotal = (ObjetoTotalExame)modelo.getValueAt(i, posicaoColunaConvenio);
				// A null grouping sends the exam to the ungrouped list below. Otherwise it is
				// added as a grouped exam.
				ArrayList<DadosExames> agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
				DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
				DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
				exame.setCodMetodo(metodologia.getCodigo().toString());
				// For filial type "A" the quantity comes from column 4 when it is numeric,
				// otherwise 1. Other filial types always get quantity 1 and keep their unit value.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					exame.setQuantidadeExame(modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString()) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
					if (objetoTotal != null) exame.setValorTotal(objetoTotal.getValorCalculado());
					// Unit value is the convenio total over the quantity, with the configured
					// scale and rounding. For example, 100.00 over 3 at two places rounding half
					// up gives 33.33. A "0" in column 4 makes this division throw
					// ArithmeticException.
					exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame().intValue()), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				} else exame.setQuantidadeExame(1);
				// Only rows whose convenio cell holds an ObjetoTotalExame not flagged as not
				// allowed enter the proposal. Every other row is skipped and never printed.
				if (objetoTotal != null && !objetoTotal.getNaoPermitido()) {
					// Ungrouped exams pass orcamentoSalvo.getCodigo(), so orcamentoSalvo must be
					// set before printing whenever a row has no grouping. The print fields below
					// fall back when orcamentoSalvo is null, but this call does not.
					if (agrupamento == null) proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
					else proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, objetoTotal != null ? objetoTotal.getValorCalculado() : exame.getValorTotal());
				}
			}
			// "Total geral" is preferred, and "Total" is the fallback label.
			int posicaoLinhaTotal = pesquisaPosicaoLinha("Total geral");
			if (posicaoLinhaTotal < 0) posicaoLinhaTotal = pesquisaPosicaoLinha("Total");
			BigDecimal valorTotalOrcamento = BigDecimal.ZERO;
			// A match at row 0 is treated the same as no match (-1), and the convenio column must
			// be above 0. In either case the budget total stays zero.
			if (posicaoLinhaTotal > 0 && posicaoColunaConvenio > 0) {
				String tmp = modelo.getValueAt(posicaoLinhaTotal, posicaoColunaConvenio).toString();
				// The cell holds Brazilian-formatted text. Thousand dots are removed and the
				// decimal comma becomes a point, so "1.234,56" becomes 1234.56.
				if (Funcoes.isNumeric(tmp)) valorTotalOrcamento = new BigDecimal(tmp.replaceAll("\\.", "").replaceAll(",", "."));
			}
			ModeloGridTable modeloImpressao = new ModeloGridTable(Impressao.CAMPOS_ORCAMENTO);
			// Read once and repeated on every printed line.
			int quantidadeAlteracoes = getQtdeAlteracoesOrcamento();
			ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();


			for (DadosExameAgrupadoProposta exameAgrupado : agrupados) {
				// Starts from zero for each group, so sums never leak between groups.
				BigDecimal valorTotalExame=new BigDecimal(0);

				for(DadosExameNormalProposta exameFilho : exameAgrupado.listaExamesFilhos){
					valorTotalExame=valorTotalExame.add(exameFilho.getExame().getValorExame());
				}
				// Both percentages apply to the unadjusted sum, not one after the other. A sum of
				// 200 with a 10% discount and a 5% surcharge gives 200 - 20 + 10 = 190. Dividing
				// by 100 is always exact for BigDecimal, so no scale or rounding is given and the
				// scale may grow.
				BigDecimal valorDescontoFilho=valorTotalExame.multiply(desconto.getPercentual()).divide(new BigDecimal(100));
				BigDecimal valorAcrescimoFilho=valorTotalExame.multiply(acrescimo.getPercentual()).divide(new BigDecimal(100));

				valorTotalExame=valorTotalExame.subtract(valorDescontoFilho);
				valorTotalExame=valorTotalExame.add(valorAcrescimoFilho);
				// Becomes true when at least one child in the group is Inmetro-certified. Every
				// line of the group carries the same flag.
				boolean temExameCertificadoInmetro = false;
				for (DadosExameNormalProposta exm : exameAgrupado.listaExamesFilhos) {
					temExameCertificadoInmetro = exm.getExame().isInmetro();
					if (temExameCertificadoInmetro) {
						break;
					} 
				}
				for (DadosExameNormalProposta exameFilho : exameAgrupado.listaExamesFilhos) {
					// One output line is produced per child exam, and the group's and budget's
					// fields are repeated on every line.
					Object[] linha = new Object[Impressao.CAMPOS_ORCAMENTO.length];
					int contador = 0;
					for (String s : Impressao.CAMPOS_ORCAMENTO) {
						// Fields without a column in the print model are skipped. The else-if
						// chain stops at the first name that matches, ignoring case, so moving a
						// branch up can change which value a repeated name receives.
						int col = modeloImpressao.findColumn(s);
						contador++;
						if (col > -1) {
							// The label text must follow "dd/MM/yyyy HH:mm" for the date to parse.
							if (s.equalsIgnoreCase("codigoConvenio")) linha[col] = convenio.getCodigo();
							else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) linha[col] = quantidadeAlteracoes;
							else if (s.equalsIgnoreCase("descricaoConvenio")) linha[col] = convenio.getRazaoSocial();
							else if (s.equalsIgnoreCase("contatoConvenio")) linha[col] = convenio.getContato();
							else if (s.equalsIgnoreCase("foneConvenio")) linha[col] = convenio.getTelefone();
							else if (s.equalsIgnoreCase("emailConvenio")) linha[col] = convenio.getEmail();
							else if (s.equalsIgnoreCase("cidadeConvenio")) linha[col] = convenio.getCidade();
							else if (s.equalsIgnoreCase("ufConvenio")) linha[col] = convenio.getUf();
							else if (s.equalsIgnoreCase("cnpjCpfConvenio")) linha[col] = convenio.getCnpj();
							else if (s.equalsIgnoreCase("dataOrcamento")) linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
							else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = labelCodigo.getText();
							else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) linha[col] = exameAgrupado.posicao;
							else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) linha[col] = exameAgrupado.examePai.getExame().getDescricao();
							else if (s.equalsIgnoreCase("valorGrupoPrincipal")) linha[col] = exameAgrupado.getValorExamePai();
							else if (s.equalsIgnoreCase("considerarComoExameFilho")) linha[col] = new Boolean(true);
							else if (s.equalsIgnoreCase("codigoGrupoExame")) linha[col] = exameFilho.getExame().getCodigoGrupo();
							else if (s.equalsIgnoreCase("descricaoGrupoExame")) linha[col] = exameFilho.getExame().getDescricaoGrupo();
							else if (s.equalsIgnoreCase("codigoExame")) linha[col] = exameFilho.getExame().getCodigo();
							else if (s.equalsIgnoreCase("descricaoExame")) linha[col] = exameFilho.getExame().getDescricao();
							else if (s.equalsIgnoreCase("codigoMetodologiaExame")) linha[col] = exameFilho.getExame().getCodMetodo();
							else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) linha[col] = exameFilho.getExame().getDescMetodo();
							else if (s.equalsIgnoreCase("valorExame")) linha[col] = exameFilho.getExame().getValor();
							else if (s.equalsIgnoreCase("precoExame")) linha[col] = exameFilho.getExame().getValor();
							else if (s.equalsIgnoreCase("valorTotalExame")) {
								// Without package pricing each child line shows the group's
								// adjusted sum of child values. With package pricing the parent
								// exam's value gets the same adjustments: parent 150, 10% discount
								// and 5% surcharge gives 150 - 15 + 7.5 = 142.5.
								if(!exameFilho.getExame().getCalcularPacoteAgrupamento()){
									linha[col] = valorTotalExame;
								}
								else{
									// The same percentage rule as the child sum, applied to the
									// parent's value.
									BigDecimal valorDesconto=exameAgrupado.getValorExamePai().multiply(desconto.getPercentual()).divide(new BigDecimal(100));
									BigDecimal valorAcrescimo=exameAgrupado.getValorExamePai().multiply(acrescimo.getPercentual()).divide(new BigDecimal(100));
									BigDecimal valorPai=exameAgrupado.getValorExamePai().subtract(valorDesconto);
									valorPai=valorPai.add(valorAcrescimo);
									linha[col] = valorPai;
								}
							}
							else if (s.equalsIgnoreCase("valorBrutoGrupo")) linha[col] = exameAgrupado.getValorBrutoGrupo();
							else if (s.equalsIgnoreCase("valorLiquidoGrupo")) linha[col] = exameAgrupado.getValorLiquidoGrupo();
							else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
							else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) linha[col] = exameAgrupado.getPrazoEntrega();
							else if (s.equalsIgnoreCase("percentualDesconto")) linha[col] = desconto.getPercentual();
							else if (s.equalsIgnoreCase("fantasiaConvenio")) linha[col] = convenio.getFantasia();
							else if (s.equalsIgnoreCase("valorDesconto")) linha[col] = desconto.getValor();
							else if (s.equalsIgnoreCase("valorAcrescimo")) linha[col] = acrescimo.getValor();
							else if (s.equalsIgnoreCase("percentualAcrescimo")) linha[col] = acrescimo.getPercentual();
							else if (s.equalsIgnoreCase("codigoFilial")) linha[col] = filial.getCodigo();
							else if (s.equalsIgnoreCase("razaoSocialFilial")) linha[col] = filial.getRazaoSocial();
							else if (s.equalsIgnoreCase("descricaoFilial")) linha[col] = filial.getDescricao();
							else if (s.equalsIgnoreCase("foneFilial")) linha[col] = filial.getFone();
							else if (s.equalsIgnoreCase("nomeCidade")) linha[col] = filial.getCidade() == null ? "Não informada" : filial.getCidade().getNome(); 
							else if (s.equalsIgnoreCase("estadoCidade")) linha[col] = filial.getCidade() == null ? "Não informado" : filial.getCidade().getUf();
							else if (s.equalsIgnoreCase("cnpjFilial")) linha[col] = filial.getCnpj();
							else if (s.equalsIgnoreCase("enderecoFilial")) linha[col] = filial.getEndereco();
							else if (s.equalsIgnoreCase("complementoFilial")) linha[col] = filial.getComplemento();
							else if (s.equalsIgnoreCase("nomeBairro")) linha[col] = filial.getBairro() == null ? "Não informado" : filial.getBairro().getDescricao();
							else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
							else if (s.equalsIgnoreCase("nomeUsuarioLogado")) linha[col] = usuarioLogado.getNome();
							else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) linha[col] = usuarioLogado.getAssinatura();
							else if (s.equalsIgnoreCase("dataHoraOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
							else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
							else if (s.equalsIgnoreCase("codigoPaciente")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
							else if (s.equalsIgnoreCase("nomePaciente")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
							else if (s.equalsIgnoreCase("solicitanteOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
							else if (s.equalsIgnoreCase("proprietarioOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
							else if (s.equalsIgnoreCase("animalOrcamento")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
							else if (s.equalsIgnoreCase("foneOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
							else if (s.equalsIgnoreCase("contatoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
							else if (s.equalsIgnoreCase("emailOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
							else if (s.equalsIgnoreCase("validadeOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
							else if (s.equalsIgnoreCase("observacaoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
							else if (s.equalsIgnoreCase("faxFilial")) linha[col] = filial.getFax();
							else if (s.equalsIgnoreCase("cepFilial")) linha[col] = filial.getCep();
							else if (s.equalsIgnoreCase("codigoUsuarioLogado")) linha[col] = usuarioLogado.getCodigo();
							else if (s.equalsIgnoreCase("codigoUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
							else if (s.equalsIgnoreCase("nomeUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
							else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
							else if (s.equalsIgnoreCase("foneContatoOrcamento")) linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null) ? orcamentoSalvo.getFoneContato() : "";
							else if (s.equalsIgnoreCase("materialColetadoExame")) linha[col] = exameFilho.getExame().getMaterialColetadoExame();
							else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) linha[col] = exameFilho.getExame().getAbreviaturaMaterialColetadoExame();
							else if (s.equalsIgnoreCase("terceirizado")) linha[col] = exameFilho.getExame().getTerceirizado();
							else if (s.equalsIgnoreCase("valorTotalOrcamento")) linha[col] = valorTotalOrcamento;
							else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) linha[col] = exameFilho.getExame().getLimiteQuantificacao();
							else if (s.equalsIgnoreCase("certificadoInmetroExame")) linha[col] = exameFilho.getExame().isInmetro();
							else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) linha[col] = temExameCertificadoInmetro;
							else if (s.equalsIgnoreCase("valorUnitarioExame")) {
								// A null quantity fails on unboxing. A quantity of zero or less
								// leaves the field null instead of dividing.
								Integer quantidade = exameFilho.getExame().getQuantidadeExame();
								if (quantidade > 0) {
									linha[col] = exameFilho.getExame().getValor().divide(new BigDecimal(quantidade), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
								}
							}
							else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) linha[col] = exameFilho.getExame().getQuantidadeExame();
							else if (s.equalsIgnoreCase("codigoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
							else if (s.equalsIgnoreCase("descricaoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
							else if (s.equalsIgnoreCase("precoExame")) linha[col] = exameFilho.getExame().getValor();
						}
						
					}
					// The line is added even when some fields were left null.
					modeloImpressao.addLine(linha);
				}
			}

			// Ungrouped exams are printed after every grouped line and share one pseudo-group:
			// code proposta.contador, empty description, zero parent value and
			// considerarComoExameFilho false.
			for (DadosExameNormalProposta exame : proposta.listaExamesNaoAgrupados) {				
				Object[] linha = new Object[Impressao.CAMPOS_ORCAMENTO.length];
				for (String s : Impressao.CAMPOS_ORCAMENTO) {
					int col = modeloImpressao.findColumn(s);
					if (col > -1) {
						if (s.equalsIgnoreCase("codigoConvenio")) linha[col] = convenio.getCodigo();
						else if (s.equalsIgnoreCase("descricaoConvenio")) linha[col] = convenio.getRazaoSocial();
						else if (s.equalsIgnoreCase("contatoConvenio")) linha[col] = convenio.getContato();
						else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) linha[col] = quantidadeAlteracoes;
						else if (s.equalsIgnoreCase("foneConvenio")) linha[col] = convenio.getTelefone();
						else if (s.equalsIgnoreCase("emailConvenio")) linha[col] = convenio.getEmail();
						else if (s.equalsIgnoreCase("cidadeConvenio")) linha[col] = convenio.getCidade();
						else if (s.equalsIgnoreCase("ufConvenio")) linha[col] = convenio.getUf();
						else if (s.equalsIgnoreCase("cnpjCpfConvenio")) linha[col] = convenio.getCnpj();
						else if (s.equalsIgnoreCase("dataOrcamento")) linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
						else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = labelCodigo.getText();
						else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) linha[col] = proposta.contador;
						else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) linha[col] = "";
						else if (s.equalsIgnoreCase("valorGrupoPrincipal")) linha[col] = new BigDecimal("0");
						else if (s.equalsIgnoreCase("considerarComoExameFilho")) linha[col] = new Boolean(false);
						else if (s.equalsIgnoreCase("codigoGrupoExame")) linha[col] = exame.getExame().getCodigoGrupo();
						else if (s.equalsIgnoreCase("descricaoGrupoExame")) linha[col] = exame.getExame().getDescricaoGrupo();
						else if (s.equalsIgnoreCase("codigoExame")) linha[col] = exame.getExame().getCodigo();
						else if (s.equalsIgnoreCase("descricaoExame")) linha[col] = exame.getExame().getDescricao();
						else if (s.equalsIgnoreCase("codigoMetodologiaExame")) linha[col] = exame.getExame().getCodMetodo();
						else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) linha[col] = exame.getExame().getDescMetodo();
						else if (s.equalsIgnoreCase("valorExame")) linha[col] = exame.getExame().getValor();
						else if (s.equalsIgnoreCase("valorTotalExame")) linha[col] = exame.getExame().getValorTotal();
						else if (s.equalsIgnoreCase("valorBrutoGrupo")) linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("valorLiquidoGrupo")) linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
						else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
						else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) linha[col] = proposta.getPrazoEntregaExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("percentualDesconto")) linha[col] = desconto.getPercentual();
						else if (s.equalsIgnoreCase("fantasiaConvenio")) linha[col] = convenio.getFantasia();
						else if (s.equalsIgnoreCase("valorDesconto")) linha[col] = desconto.getValor();
						else if (s.equalsIgnoreCase("valorAcrescimo")) linha[col] = acrescimo.getValor();
						else if (s.equalsIgnoreCase("percentualAcrescimo")) linha[col] = acrescimo.getPercentual();
						else if (s.equalsIgnoreCase("codigoFilial")) linha[col] = filial.getCodigo();
						else if (s.equalsIgnoreCase("razaoSocialFilial")) linha[col] = filial.getRazaoSocial();
						else if (s.equalsIgnoreCase("descricaoFilial")) linha[col] = filial.getDescricao();
						else if (s.equalsIgnoreCase("foneFilial")) linha[col] = filial.getFone();
						else if (s.equalsIgnoreCase("nomeCidade")) linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "Não informada"; 
						else if (s.equalsIgnoreCase("estadoCidade")) linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "Não informado";
						else if (s.equalsIgnoreCase("cnpjFilial")) linha[col] = filial.getCnpj();
						else if (s.equalsIgnoreCase("enderecoFilial")) linha[col] = filial.getEndereco();
						else if (s.equalsIgnoreCase("complementoFilial")) linha[col] = filial.getComplemento();
						else if (s.equalsIgnoreCase("nomeBairro")) linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "Não informado";
						else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";

						else if (s.equalsIgnoreCase("codigoUsuarioLogado")) linha[col] = usuarioLogado.getCodigo();
						else if (s.equalsIgnoreCase("nomeUsuarioLogado")) linha[col] = usuarioLogado.getNome();
						else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) linha[col] = usuarioLogado.getAssinatura();
						else if (s.equalsIgnoreCase("dataHoraOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
						else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getCodigo() : "";
						else if (s.equalsIgnoreCase("codigoPaciente")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
						else if (s.equalsIgnoreCase("nomePaciente")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getNome() : "";
						else if (s.equalsIgnoreCase("solicitanteOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getSolicitante() : "";
						else if (s.equalsIgnoreCase("proprietarioOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getProprietario() : "";
						else if (s.equalsIgnoreCase("animalOrcamento")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getNome() : "";

						else if (s.equalsIgnoreCase("foneOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFone() : "";
						else if (s.equalsIgnoreCase("contatoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getContato() : "";
						else if (s.equalsIgnoreCase("emailOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getEmail() : "";
						else if (s.equalsIgnoreCase("validadeOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getValidade() : "";
						else if (s.equalsIgnoreCase("observacaoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getObservacao() : "";
						else if (s.equalsIgnoreCase("faxFilial")) linha[col] = filial.getFax();
						else if (s.equalsIgnoreCase("valorTotalOrcamento")) linha[col] = valorTotalOrcamento;
						else if (s.equalsIgnoreCase("cepFilial")) linha[col] = filial.getCep();
						else if (s.equalsIgnoreCase("codigoUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
						else if (s.equalsIgnoreCase("nomeUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
						else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
						else if (s.equalsIgnoreCase("foneContatoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFoneContato() : "";
						else if (s.equalsIgnoreCase("materialColetadoExame")) linha[col] = exame.getExame().getMaterialColetadoExame();
						else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) linha[col] = exame.getExame().getAbreviaturaMaterialColetadoExame();
						else if (s.equalsIgnoreCase("terceirizado")) linha[col] = exame.getExame().getTerceirizado();
						else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) linha[col] = exame.getExame().getLimiteQuantificacao();
						else if (s.equalsIgnoreCase("valorUnitarioExame")) {
							// A null quantity fails on unboxing. A quantity of zero or less leaves
							// the field null instead of dividing.
							Integer quantidade = exame.getExame().getQuantidadeExame();
							if (quantidade > 0) {
								linha[col] = exame.getExame().getValor().divide(new BigDecimal(quantidade), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
							}
						}
						else if (s.equalsIgnoreCase("precoExame")) linha[col] = exame.getExame().getValor();


						else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) linha[col] = exame.getExame().getQuantidadeExame();
						else if (s.equalsIgnoreCase("codigoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
						else if (s.equalsIgnoreCase("descricaoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";

						
					}
				}
				// The line is added even when some fields were left null.
				modeloImpressao.addLine(linha);
			}
			// Grouped lines come first, then ungrouped ones, each in proposal order.
			return modeloImpressao;
		} else {
			// Callers must handle the null return.
			Funcoes.mensagem(this, "Modelo de orcamento não definido.", 1);
			return null;
		}
	}

}
