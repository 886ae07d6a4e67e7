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
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class Orcamento extends FrmPadrao implements ActionListener {

	/**
	 * The Metodologia column exists only when price per methodology is on, which is also the only
	 * case where the loop reads it from the grid.
	 */
	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material", "Metodologia" }) : new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material" });	
	
	private int COLUNA_METODOLOGIA = 5;

	private OrcamentoBean orcamentoSalvo = null;

	/**
	 * Builds the collection-label print model with one row per collected material and unit. Each
	 * field in Impressao.CAMPOS_IDENTIFICACAO_COLETA is filled from the filial, client, convenio,
	 * saved budget or proposal totals. filial, desconto, acrescimo, usuarioLogado, cliente and
	 * convenio are read without null checks, so they must be non-null whenever their fields are in
	 * the list.
	 */
	private ModeloGridTable geraModeloIdentificacaoColeta(int pos, FilialBean filial, PacienteBean cliente, DadosConvenios convenio, RetornoDesconto desconto, RetornoAcrescimo acrescimo,
			UsuarioBean usuarioLogado, LayoutBean layout, FormaPagamentoVO formaPagamento, int posicaoColunaConvenio, BigDecimal totalTaxas) throws SQLException {

		
		// The print model is built only for a non-null layout with a non-empty
		// identificacaoColeta. Otherwise a message is shown and null is returned, so callers must
		// handle null.
		if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getIdentificacaoColeta()))) {
			
			DadosProposta proposta = new DadosProposta();
			
			ArrayList<DadosExames> agrupamento = null;
			
			ObjetoTotalExame objetoTotal = null;
			

			// Rows from pos onward are left out even when the grid has more.
			for(int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The exam object is read from the cell at index getColumnCount(), one past the
				// header columns, so every row must carry it there.
				ExameMatColetaVO examePai = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
				// With price per methodology the methodology comes from the grid column, otherwise
				// from the exam itself. Either way it must be non-null, since its code is read
				// below.
				MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ?  (MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
				
				objetoTotal = null;
				// The convenio column may hold something other than an ObjetoTotalExame; in that
				// case the exam's own values are used.
				if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) {
					objetoTotal = (ObjetoTotalExame) modelo.getValueAt(i, posicaoColunaConvenio);
				}
				
				agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
				
				DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
				
				DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
				exame.setCodMetodo(metodologia.getCodigo().toString());
				
				// Only filial type "A" gets a per-unit price. The quantity comes from column 4
				// when numeric, else 1. The unit value is the total split over that quantity with
				// the configured scale and rounding: 100.00 over 3 at two places gives 33.33 under
				// half-up rounding. A numeric 0 in column 4 makes the divide throw
				// ArithmeticException. The total is the convenio column's computed value when
				// present, otherwise what getDadosExame loaded.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					exame.setQuantidadeExame((modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString())) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
				
					if (objetoTotal != null) {
						exame.setValorTotal(objetoTotal.getValorCalculado());
					}
					exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame()), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				}
				
				// A null agrupamento sends the exam to the ungrouped list. Otherwise it is added
				// as a grouped exam, priced from the convenio total when present, else from
				// getValorExame.
				if (agrupamento == null) {
					proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
				} else {
					proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, (objetoTotal != null) ? objetoTotal.getValorCalculado() : exame.getValorExame());
				}
				
			}
			
			// agrupa os exames por material coletado, um grupo para cada unidade do exame
			ArrayList<AgrupamentoExames> listaExames = new ArrayList<AgrupamentoExames>();
			ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();
			ArrayList<DadosExameNormalProposta> listaAux;
			AgrupamentoExames agrupAux;
			// Grouped children are bucketed before the ungrouped exams, so within one key they
			// come first in the list. The sort below orders the groups themselves.
			for (DadosExameAgrupadoProposta exameAgrupado: agrupados) {
				for(DadosExameNormalProposta exameFilho: exameAgrupado.listaExamesFilhos) {
					for(int i = 0; i < exameFilho.getExame().getQuantidadeExame(); i++){
						// The key is the collected-material code plus the unit index. An exam with
						// quantity 3 on material M lands on M_0, M_1 and M_2, and different exams
						// sharing M at the same unit index share one label. An exam with quantity
						// 0 gets no label at all.
						String agrupamentoMaterial = exameFilho.getExame().getCodigoMaterialColetado() + "_" + i;
						// A non-null return is taken as the list of the group already holding this
						// key, and the exam is appended to it. Null means the key is new, so a
						// group is created.
						listaAux = getListaExamesAgrupamentoExame(listaExames, agrupamentoMaterial);
						if(listaAux != null) {
							listaAux.add(exameFilho);
						} else {
							agrupAux = new AgrupamentoExames(agrupamentoMaterial);
							agrupAux.addExame(exameFilho);
							listaExames.add(agrupAux);
						}
					}
				}
			}
			
			for (DadosExameNormalProposta exame: proposta.listaExamesNaoAgrupados){
				for(int i = 0; i < exame.getExame().getQuantidadeExame(); i++){
					String agrupamentoMaterial = exame.getExame().getCodigoMaterialColetado() + "_" + i;
					listaAux = getListaExamesAgrupamentoExame(listaExames, agrupamentoMaterial);
					if(listaAux != null) {
						listaAux.add(exame);
					} else {
						agrupAux = new AgrupamentoExames(agrupamentoMaterial);
						agrupAux.addExame(exame);
						listaExames.add(agrupAux);
					}
				}
			}
			
			
			String codigosExames;
			String descricaoExames;
			String codigoMaterialExame;
			String descricaoMaterialExame;
			String abreviaturaMaterialExame;
			
			ModeloGridTable modeloImpressao = new ModeloGridTable(Impressao.CAMPOS_IDENTIFICACAO_COLETA);

			Object[] linha;
			
			// Sorting after both passes fixes the print order by the ordering of
			// AgrupamentoExames, not by insertion order.
			Collections.sort(listaExames);
	
			for(AgrupamentoExames agrupamentoMaterial: listaExames){
					
				codigosExames = agrupamentoMaterial.getCodigosExamesAgrupamento();
				descricaoExames = agrupamentoMaterial.getDescricaoExamesAgrupamento();
				codigoMaterialExame = agrupamentoMaterial.getCodigoMaterialExamesAgrupamento();
				descricaoMaterialExame = agrupamentoMaterial.getDescricaoMaterialExamesAgrupamento();
				abreviaturaMaterialExame = agrupamentoMaterial.getAbreviaturaMaterialExamesAgrupamento();

					
				// Fields that match no branch below, or that findColumn does not locate, stay null
				// in the row.
				linha = new Object[Impressao.CAMPOS_IDENTIFICACAO_COLETA.length];
					
				for (String s : Impressao.CAMPOS_IDENTIFICACAO_COLETA) {
	
					int col = modeloImpressao.findColumn(s);
					if (col > -1) {
						if (s.equalsIgnoreCase("agrupamentoMaterialExame")) {
							linha[col] = agrupamentoMaterial;
						} else if (s.equalsIgnoreCase("codigoFilial")) {
							linha[col] = filial.getCodigo();
						} else if (s.equalsIgnoreCase("razaoSocialFilial")) {
							linha[col] = filial.getRazaoSocial();
						} else if (s.equalsIgnoreCase("descricaoFilial")) {
							linha[col] = filial.getDescricao();
						} else if (s.equalsIgnoreCase("foneFilial")) {
							linha[col] = filial.getFone();
						} else if (s.equalsIgnoreCase("codigoCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getCodigo() : null;
						} else if (s.equalsIgnoreCase("descricaoCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getNome() : null;
						} else if (s.equalsIgnoreCase("ufCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getUf() : null;
						} else if (s.equalsIgnoreCase("cnpjFilial")) {
							linha[col] = filial.getCnpj();
						} else if (s.equalsIgnoreCase("enderecoFilial")) {
							linha[col] = filial.getEndereco();
						} else if (s.equalsIgnoreCase("complementoFilial")) {
							linha[col] = filial.getComplemento();
						} else if (s.equalsIgnoreCase("codigoBairroFilial")) {
							linha[col] = (filial.getBairro() != null) ? filial.getBairro().getCodigo() : null;
						} else if (s.equalsIgnoreCase("nomeBairroFilial")) {
							linha[col] = (filial.getBairro() != null) ? filial.getBairro().getDescricao() : null;
						} else if (s.equalsIgnoreCase("faxFilial")) {
							linha[col] = filial.getFax();
						} else if (s.equalsIgnoreCase("cepFilial")) {
							linha[col] = filial.getCep();
						} else if (s.equalsIgnoreCase("codigoOrcamento")) {
							// With no saved budget these fields print as an empty string, whereas
							// missing city or neighbourhood data print as null.
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getCodigo() : "";
						} else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getDataHora() : "";
						} else if (s.equalsIgnoreCase("percentualDesconto")) {
							linha[col] = desconto.getPercentual();
						} else if (s.equalsIgnoreCase("valorDesconto")) {
							linha[col] = desconto.getValor();
						} else if (s.equalsIgnoreCase("valorAcrescimo")) {
							linha[col] = acrescimo.getValor();
						} else if (s.equalsIgnoreCase("percentualAcrescimo")) {
							linha[col] = acrescimo.getPercentual();
						} else if (s.equalsIgnoreCase("codigoUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
						} else if (s.equalsIgnoreCase("nomeUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
						} else if (s.equalsIgnoreCase("assinaturaUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
						} else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
							linha[col] = usuarioLogado.getCodigo();
						} else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
							linha[col] = usuarioLogado.getNome();
						} else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
							linha[col] = usuarioLogado.getAssinatura();
						} else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getSolicitante() : "";
						} else if (s.equalsIgnoreCase("foneOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFone() : "";
						} else if (s.equalsIgnoreCase("emailOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getEmail() : "";
						} else if (s.equalsIgnoreCase("contatoOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getContato() : "";
						} else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null) ? orcamentoSalvo.getFoneContato() : "";
						} else if (s.equalsIgnoreCase("validadeOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getValidade() : "";
						} else if (s.equalsIgnoreCase("observacaoOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getObservacao() : "";
						} else if (s.equalsIgnoreCase("codigoFormaPagamentoOrcamento")) {
							linha[col] = (formaPagamento != null) ? formaPagamento.getCodigo() : "";
						} else if (s.equalsIgnoreCase("descricaoFormaPagamentoOrcamento")) {
							linha[col] = (formaPagamento != null) ? formaPagamento.getDescricao() : "";
						} else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
							// The group and total fields come from the whole proposal, so every
							// label row repeats the same values. Only the exam and material fields
							// differ from row to row.
							linha[col] = proposta.contador;
						} else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
							linha[col] = "";
						} else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
							linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
							linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
							linha[col] = proposta.getValorLiquidoTodosGrupos();
						} else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
							linha[col] = proposta.getPrazoEntregaExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) {
							linha[col] = proposta.getValorBrutoTodosGrupos();
						}else if (s.equalsIgnoreCase("codigosExames")) {
							linha[col] = codigosExames;
						}else if (s.equalsIgnoreCase("descricoesExames")) {
							linha[col] = descricaoExames;
						}else if (s.equalsIgnoreCase("codigoMaterialExames")) {
							linha[col] = codigoMaterialExame;
						}else if (s.equalsIgnoreCase("descricaoMaterialExames")) {
							linha[col] = descricaoMaterialExame;
						} else if (s.equalsIgnoreCase("abreviaturaMaterialExames")) {
							linha[col] = abreviaturaMaterialExame;
						} else if (s.equalsIgnoreCase("codigoCliente")) {
							linha[col] = cliente.getCodigo();
						} else if (s.equalsIgnoreCase("fantasiaCliente")) {
							linha[col] = cliente.getNome();
						} else if (s.equalsIgnoreCase("razaoSocialCliente")) {
							linha[col] = cliente.getRazaoSocial();
						} else if (s.equalsIgnoreCase("cnpjCliente")) {
							linha[col] = cliente.getCnpj();
						} else if (s.equalsIgnoreCase("ieCliente")) {
							linha[col] = cliente.getIe();
						} else if (s.equalsIgnoreCase("sifCliente")) {
							linha[col] = cliente.getSif();
						} else if (s.equalsIgnoreCase("emailCliente")) {
							linha[col] = cliente.getEmail();
						} else if (s.equalsIgnoreCase("foneCliente")) {
							linha[col] = cliente.getFone();
						} else if (s.equalsIgnoreCase("faxCliente")) {
							linha[col] = cliente.getFax();
						} else if (s.equalsIgnoreCase("observacaoCliente")) {
							linha[col] = cliente.getObservacao();
						} else if (s.equalsIgnoreCase("tipoLogradouroCliente")) {
							linha[col] = cliente.getTipoLogradouro();
						} else if (s.equalsIgnoreCase("enderecoCliente")) {
							linha[col] = cliente.getEndereco();
						} else if (s.equalsIgnoreCase("enderecoCobrancaCliente")) {
							linha[col] = cliente.getEnderecoCobranca();
						} else if (s.equalsIgnoreCase("numeroEnderecoCliente")) {
							linha[col] = cliente.getNumeroEndereco();
						} else if (s.equalsIgnoreCase("numeroEnderecoCobrancaCliente")) {
							linha[col] = cliente.getNumeroEnderecoCobranca();
						} else if (s.equalsIgnoreCase("complementoEnderecoCliente")) {
							linha[col] = cliente.getComplemento();
						} else if (s.equalsIgnoreCase("complementoEnderecoCobrancaCliente")) {
							linha[col] = cliente.getComplementoCobranca();
						} else if (s.equalsIgnoreCase("pontoReferenciaEnderecoCliente")) {
							linha[col] = cliente.getPontoReferencia();
						} else if (s.equalsIgnoreCase("codigoBairroCliente")) {
							linha[col] = (cliente.getBairro() != null) ? cliente.getBairro().getCodigo() : null;
						}  else if (s.equalsIgnoreCase("codigoBairroCobranca")) {
							linha[col] = (cliente.getBairroCobranca() != null) ? cliente.getBairroCobranca().getCodigo() : null;
						} else if (s.equalsIgnoreCase("descricaoBairroCliente")) {
							linha[col] = (cliente.getBairro() != null) ? cliente.getBairro().getDescricao() : null;
						} else if (s.equalsIgnoreCase("descricaoBairroCobrancaCliente")) {
							linha[col] = (cliente.getBairroCobranca() != null) ? cliente.getBairroCobranca().getDescricao() : null;
						} else if (s.equalsIgnoreCase("cepCliente")) {
							linha[col] = cliente.getCep();
						} else if (s.equalsIgnoreCase("cepCobrancaCliente")) {
							linha[col] = cliente.getCepCobranca();
						} else if (s.equalsIgnoreCase("codigoCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getCodigo() : null;
						} else if (s.equalsIgnoreCase("codigoCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getCodigo() : null;
						} else if (s.equalsIgnoreCase("ufCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getUf() : null;
						} else if (s.equalsIgnoreCase("ufCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getUf() : null;
						} else if (s.equalsIgnoreCase("foneCobrancaCliente")) {
							linha[col] = cliente.getFoneCobranca();
						} else if (s.equalsIgnoreCase("descricaoCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getNome() : null;
						} else if (s.equalsIgnoreCase("descricaoCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getNome() : null;
						} else if (s.equalsIgnoreCase("codigoConvenio")) {
							linha[col] = convenio.getCodigo();
						} else if (s.equalsIgnoreCase("tipoPessoaConvenio")) {
							linha[col] = convenio.getTipoPessoaConvenio();
						} else if (s.equalsIgnoreCase("razaoSocialConvenio")) {
							linha[col] = convenio.getRazaoSocial();
						} else if (s.equalsIgnoreCase("fantasiaConvenio")) {
							linha[col] = convenio.getFantasia();
						} else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
							linha[col] = convenio.getCnpj();
						} else if (s.equalsIgnoreCase("ieConvenio")) {
							linha[col] = convenio.getIeConvenio();
						} else if (s.equalsIgnoreCase("inscricaoMunicipalConvenio")) {
							linha[col] = convenio.getInscricaoMunicipalConvenio();
						} else if (s.equalsIgnoreCase("codigoCidadeConvenio")) {
							linha[col] = convenio.getCodigoCidadeConvenio();
						} else if (s.equalsIgnoreCase("descricaoCidadeConvenio")) {
							linha[col] = convenio.getCidade();
						} else if (s.equalsIgnoreCase("ufCidadeConvenio")) {
							linha[col] = convenio.getUf();
						} else if (s.equalsIgnoreCase("tipoLogradouroConvenio")) {
							linha[col] = convenio.getTipoLogradouroEndereco();
						} else if (s.equalsIgnoreCase("enderecoConvenio")) {
							linha[col] = convenio.getEndereco();
						} else if (s.equalsIgnoreCase("numeroEnderecoConvenio")) {
							linha[col] = convenio.getNumeroEndereco();
						} else if (s.equalsIgnoreCase("complementoEnderecoConvenio")) {
							linha[col] = convenio.getComplementoEnderecoConvenio();
						} else if (s.equalsIgnoreCase("codigoBairroConvenio")) {
							linha[col] = convenio.getCodigoBairroConvenio();
						} else if (s.equalsIgnoreCase("descricaoBairroConvenio")) {
							linha[col] = convenio.getDescricaoBairroConvenio();
						} else if (s.equalsIgnoreCase("cepConvenio")) {
							linha[col] = convenio.getCepConvenio();
						} else if (s.equalsIgnoreCase("foneConvenio")) {
							linha[col] = convenio.getTelefone();
						} else if (s.equalsIgnoreCase("faxConvenio")) {
							linha[col] = convenio.getFaxConvenio();
						} else if (s.equalsIgnoreCase("contatoConvenio")) {
							linha[col] = convenio.getContato();
						} else if (s.equalsIgnoreCase("emailConvenio")) {
							linha[col] = convenio.getEmail();
						} else if (s.equalsIgnoreCase("siteConvenio")) {
							linha[col] = convenio.getSiteConvenio();
						} else if (s.equalsIgnoreCase("observacaoConvenio")) {
							linha[col] = convenio.getObservacao();
						} else if (s.equalsIgnoreCase("codigoCidadeCobrancaConvenio")) {
							linha[col] = convenio.getCodigoCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("descricaoCidadeCobrancaConvenio")) {
							linha[col] = convenio.getDescricaoCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("ufCidadeCobrancaConvenio")) {
							linha[col] = convenio.getUfCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("tipoLogradouroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getTipoLogradouroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("enderecoCobrancaConvenio")) {
							linha[col] = convenio.getEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("numeroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getNumeroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("complementoEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getComplementoEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("codigoBairroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getCodigoBairroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("descricaoBairroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getDescricaoBairroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("cepCobrancaConvenio")) {
							linha[col] = convenio.getCepCobrancaConvenio();
						}
					}
				}
				modeloImpressao.addLine(linha);
			}
			return modeloImpressao;
		} else {
			Funcoes.mensagem(this, "Modelo de identificação de coleta não definido.", 2);
			return null;
		}
	}
	
}
