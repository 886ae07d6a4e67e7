/*
 * Writes the outcome of a fatura check back to the database. Each public method takes a list of
 * requisicoes from the check, applies the changes through ConferenciaFaturaDao and queues the
 * affected requisicoes for export to filiais or to the web. Guia flags, exam rows, guia data and
 * fatura dates are handled by separate methods, and each one does nothing when its list is empty.
 * atualizarExamesNoBancoDeDados reprices changed exams from the price table and collects child
 * exam values under their parent exam. It writes the parent totals once, after the loop.
 */
package evtevex.service.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.financeiro.faturamento.ListaValoresExamesPai;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoBean;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoMetodologiaBean;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.dao.financeiro.faturamento.ConferenciaFaturaDao;
import evtevex.util.DBUtil;
import evtevex.util.tabela.Registro;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ConferenciaFaturaService {

	private final ConferenciaFaturaDao dao = new ConferenciaFaturaDao();

	public FaturaBean pesquisarFaturaPorCodigo(String codFatura, Integer codFilial) throws SQLException {
		return dao.pesquisarFaturaPorCodigo(codFatura, codFilial);
	}

	public void processarRequisicoesSemPedidoGuia(List<Registro> requisicoesSemPedidoGuia) throws Exception {
		if (!requisicoesSemPedidoGuia.isEmpty()) {
			// Four statements are opened only when there is work to do. They are shared by the web
			// export helpers for all records and closed after the loop.
			Statement st = Conexao.getStatement();
			Statement stAux = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			Statement st4 = Conexao.getStatement();
			for (Registro reg : requisicoesSemPedidoGuia) {
				// The local guia flag is written first. When export per filial is on, a requisicao
				// that now needs a guia is queued for the web with the "D" code, and one that
				// needed a guia before but no longer does is sent to the web again.
				dao.atualizarDeveGuiaNaRequisicao(reg.getInt("codigoFilial"), reg.getInt("codigoRequisicao"),
						reg.getBoolean("deveGuia"));
				if (Variaveis.exportarWebFilial) {
					if (reg.getBoolean("deveGuia")) {
						// The web key pairs the base code with the requisicao code, which
						// IntegracaoUtil formats from the filial and requisicao numbers.
						String[] comandoRequisicao = new String[] {
								"codigoBase", Variaveis.codigoBaseWeb,
								"codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(
										String.valueOf(reg.getInt("codigoFilial")),
										String.valueOf(reg.getInt("codigoRequisicao")),
										st
								)
						};
						DBUtil.insereExportaWeb(String.valueOf(reg.getInt("codigoFilial")), st, "requisicao","D", comandoRequisicao);
					} else {
						if (reg.getBoolean("deviaGuia")) {
							FuncoesGerais.reenviarRequisicaoWeb(st, stAux, st2, st4,
									String.valueOf(reg.getInt("codigoFilial")), String.valueOf(reg.getInt("codigoRequisicao")));
						}
					}
				}
			}
			Conexao.fecharStatement(st, st2, stAux, st4);
		}
	}

	public void processarExamesAlterados(List<DadosFaturamento> requisicoesfaturadas) throws SQLException {
		if (!requisicoesfaturadas.isEmpty()) {
			for (DadosFaturamento requisicao : requisicoesfaturadas) {
				requisicao.getExames();
				for (DadosExameFaturamento exame : requisicao.getExames()) {
					// Each exam of each faturada requisicao is written back to its own exam row,
					// keyed by filial and requisicao.
					dao.atualizarExameRequisicao(requisicao.getCodigoFilial(), requisicao.getRequisicao(), exame);
				}
			}
		}
	}

	public void processarRequisicoesComGuiaAlterada(List<DadosFaturamento> requisicoesComGuiaAlterada) throws SQLException {
		if (!requisicoesComGuiaAlterada.isEmpty()) {
			for (DadosFaturamento dados : requisicoesComGuiaAlterada) {
				if (requisicoesComGuiaAlterada.contains(dados)) {
					dao.atualizarDadosGuiaRequisicao(dados);
					for (DadosExameFaturamento exame : dados.getExames()) {
						// An exam with no parent, or one that is its own parent, updates its own
						// guia data. A child of another parent uses the grouped-guia update
						// instead. For example, with parent code "A", exam "a" takes the first
						// path and exam "B" takes the second.
						if (exame.getExamePai() == null
								|| exame.getCodigoExame().equalsIgnoreCase(exame.getExamePai().getCodigo()))
							dao.atualizarDadosGuiaExameRequisicao(dados.getCodigoFilial(), dados.getRequisicao(),
									exame);
						else
							dao.atualizarDadosGuiaExameRequisicaoGuiaAgrupada(dados.getCodigoFilial(),
									dados.getRequisicao(), exame);
					}
				}
			}
		}
	}

	public void processarRequisicoesComDataDeFaturaAlterada(Statement st,
			List<DadosFaturamento> requisicoesComDataFaturaAlterada, List<DadosFaturamento> requisicoesfaturadas, String codigoFatura)
			throws SQLException {
		if (!requisicoesComDataFaturaAlterada.isEmpty()) {
			for (DadosFaturamento dados : requisicoesComDataFaturaAlterada) {
				// A requisicao that also appears in requisicoesfaturadas, as judged by contains,
				// skips the per-exam work and the export. Every requisicao in the list still has
				// its fatura date updated and a user record inserted.
				if (!requisicoesfaturadas.contains(dados)) {
					if (dados.getExames() != null) {
						for (DadosExameFaturamento exame : dados.getExames()) {

							dao.atualizarDatafaturaExameRequisicao(dados, exame);

							// An exam that is not to be billed, or a requisicao that was only
							// selected, loses its fatura exam row for codigoFatura. The
							// requisicao's own fatura row is removed too when the requisicao is
							// not to be billed or was only selected.
							if (!exame.getFaturar() || dados.requisicaoApenasSelecionada()) {
								dao.excluirRegistroFaturaExameRequisicao(dados, exame, codigoFatura);
								if (!dados.getFaturar() || dados.requisicaoApenasSelecionada())
									dao.excluirRegistroFaturaRequisicao(dados, codigoFatura);
							}

							DadosExamePaiAgrupamento examePai = exame.getExamePai();
							// Only exams flagged as changed get their totals and exam rows
							// rewritten. A child of a grouped parent also updates the grouped guia
							// row.
							if (exame.isDadosAlterados()) {
								dao.atualizarTotaisFaturaExameRequisicao(dados, examePai, exame, codigoFatura);
								dao.atualizarExamesExameRequisicao(dados, exame, examePai);
								if (examePai != null
										&& !examePai.getCodigo().equalsIgnoreCase(exame.getCodigoExame())) {
									dao.atualizarGuiaExameRequisicaoGuiaAgrupada(dados, exame, examePai);
								}
							}
						}
					}
					
					// Every exam of the requisicao, changed or not, is queued for filial export
					// with "U" codes on the caller's statement.
					for (int i = 0; i < dados.getExamesCount(); i++) {
						DadosExameFaturamento exm = dados.getExame(i);
						ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(),
									exm.getCodigoExame(), exm.getCodigoMaterial(), "U", "U", st);
					}
				}

				dao.atualizarDataFaturaRequisicao(dados);
				dao.inserirRegistroRequisicaoUsuario(dados);
			}
		}
	}

	/**
	 * Exams are walked by index j, which is also passed to the DAO for the fatura exam update.
	 * Values of child exams are collected in listaExamesPai, keyed by parent code and material.
	 * They are written in a single call after the loop.
	 */
	public void atualizarExamesNoBancoDeDados(DadosFaturamento dados, String codigoFatura, Statement st) throws SQLException {

		ListaValoresExamesPai listaExamesPai = new ListaValoresExamesPai();

		listaExamesPai.clear();

		for (int j = 0; j < dados.getExamesCount(); j++) {
			DadosExameFaturamento exame = dados.getExame(j);

			// An unbilled exam is removed from the fatura but still goes through the change checks
			// below.
			if (!exame.getFaturar())
				dao.apagarExameDafatura(st, dados, exame, codigoFatura);

			DadosExamePaiAgrupamento examePai = exame.getExamePai();
			if (exame.isDadosAlterados()) {
				// The price table is looked up for each changed exam. Its detail must fill the
				// exam's CBHPM fields before the fatura row is written, because that write uses
				// the exam.
				TabelaPrecoExameBean tabelaPreco = dao.pesquisarTabelaPrecoExame(dados.getCodigoFilial(),
						dados.getCodigoTabelaPreco());
				AbstractThreadBean detalheTabelaPreco = getDetalheTabelapreco(tabelaPreco, exame);
				atualizarExamesTabelaCbhpm(tabelaPreco, detalheTabelaPreco, exame);
				dao.atualizarFaturaExameRequisicao(j, st, exame, dados, codigoFatura);
				if (exame.getExamePai() != null && !exame.getExamePai().getCodigo().equalsIgnoreCase(exame.getCodigoExame())) {
					listaExamesPai.adicionaValorExame(exame.getExamePai().getCodigo(), exame.getExamePai().getMaterial(), exame.getValorCHExame(),
							exame.getValorCH());
				} else {
					dao.atualizarExameRequisicao(st, dados, exame);
				}

				if (examePai != null && !examePai.getCodigo().equalsIgnoreCase(exame.getCodigoExame())) {
					dao.atualizarExameRequisicaoGuiaAgrupada(exame, dados, st);
				}
			}
			// Export uses the parent exam when there is one, so a changed child queues its
			// parent's code and material rather than its own.
			if (dados.isDadosAlterados() || exame.isDadosAlterados()) {
				if (examePai != null)
					ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), examePai.getCodigo(),
							examePai.getMaterial(), "U", "U", st);
				else
					ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(),
							exame.getCodigoExame(), exame.getCodigoMaterial(), "U", "U", st);
			}
		}

		dao.atualizarExameRequisicaoExamePaiAgrupamento(dados, listaExamesPai.getLista(), st);

	}

	private AbstractThreadBean getDetalheTabelapreco(TabelaPrecoExameBean tabelaPreco, DadosExameFaturamento exame)
			throws SQLException {
		AbstractThreadBean detalheTabelaPreco = null;
		// With the metodologia price parameter on, the exam's metodologia is part of the lookup
		// key. Otherwise only exam and material are used, so the result may be either detail bean
		// type.
		if (ParametrosGerais.getPrecoMetodologia()) {
			detalheTabelaPreco = dao.pesquisarDetalheTabelaPrecoMetodologia(tabelaPreco, exame.getCodigoExame(),
					exame.getCodigoMaterial(), exame.getCodigoMetodologia());
		} else {
			detalheTabelaPreco = dao.pesquisarDetalheTabelaPreco(tabelaPreco, exame.getCodigoExame(),
					exame.getCodigoMaterial());
		}
		return detalheTabelaPreco;
	}

	private void atualizarExamesTabelaCbhpm(TabelaPrecoExameBean tabelaPreco, AbstractThreadBean detalheTabelaPreco,
			DadosExameFaturamento exame) {
		// Nothing changes unless the table is of CBHPM type. Both detail types fill the same four
		// fields: CH cost from the detail, UCO from the table, and porte code and value from the
		// detail's porte. A detail of neither type, including null, leaves the exam untouched.
		if (tabelaPreco.getTipoCbhpm()) {
			if (detalheTabelaPreco instanceof DetalheTabelaPrecoMetodologiaBean) {
				DetalheTabelaPrecoMetodologiaBean detalheTabelaPrecoMetodologia = (DetalheTabelaPrecoMetodologiaBean) detalheTabelaPreco;
				exame.setCustoCBHPM(BigDecimal.valueOf(detalheTabelaPrecoMetodologia.getValorCh()));
				exame.setUcoCBHPM(BigDecimal.valueOf(tabelaPreco.getUco()));
				exame.setPorteCBHPM(detalheTabelaPrecoMetodologia.getPorte().getCodigo());
				exame.setValorPorteCBHPM(BigDecimal.valueOf(detalheTabelaPrecoMetodologia.getPorte().getValor()));
			}
			if (detalheTabelaPreco instanceof DetalheTabelaPrecoBean) {
				DetalheTabelaPrecoBean dtpBean = (DetalheTabelaPrecoBean) detalheTabelaPreco;
				exame.setCustoCBHPM(BigDecimal.valueOf(dtpBean.getValorCh()));
				exame.setUcoCBHPM(BigDecimal.valueOf(tabelaPreco.getUco()));
				exame.setPorteCBHPM(dtpBean.getPorte().getCodigo());
				exame.setValorPorteCBHPM(BigDecimal.valueOf(dtpBean.getPorte().getValor()));
			}
		}
	}
}
