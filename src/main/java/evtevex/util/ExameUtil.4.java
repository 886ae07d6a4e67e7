package evtevex.util;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import evtevex.comum.dados.DadosTabelaPreco;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ExameUtil {

	/**
	 * Prices one exam for one convenio, writing the results onto exame, and returns a status code.
	 * It returns 0 when convenio is null. When adding an exam it can return 1, 6, 7, 8 or the code
	 * from proibidoConvenio; outside adding it returns 9 early. Otherwise it returns
	 * autorizacaoConvenio.
	 */
	public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material, DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento,
										boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st, Integer quantidadeExame,
										boolean utilizarPrecoMetodologia, int casasPrecoExame, RoundingMode roundPrecoExame, boolean reconectarStatement,
										boolean apresentarMensagem) throws SQLException {
		StringBuilder buf = new StringBuilder("");
		DadosTabelaPreco tabela = null;
		BigDecimal valorTemp = BigDecimal.ZERO, percentualTemp = BigDecimal.ZERO, valorPorteTemp = BigDecimal.ZERO;
		String porteTemp = "";
		boolean exameNaoLocalizado = true;
		// Leaves exame untouched and reports no restriction when there is no convenio.
		if (convenio == null) {
			return 0;
		} // if
		// tabela de preço diferenciada por exame e material
		if (convenio.isUtilizarPrecoDiferenciado()) {
			buf.setLength(0);
			buf.append(" select a.cpr_valor ");
			buf.append("       ,coalesce(a.cpr_percentual, 0) as cpr_percentual ");
			buf.append("       ,coalesce(c.tpp_valor, 0) as tpp_Valor ");
			buf.append("       ,c.tpp_porte ");
			buf.append("   from conveniospreco a ");
			buf.append("   left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
			buf.append("  where a.fil_codigo = ").append(filial);
			buf.append("    and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getCodigo()));
			buf.append("    and a.mco_codigo = ").append(material.getCodigo());
			buf.append("    and a.con_codigo = ").append(convenio.getCodigo());
			ResultSet r = null;
			try {
				r = st.executeQuery(buf.toString());
				// Only the first row is read. With no row, exameNaoLocalizado stays true and the
				// table prices below are used instead.
				if (r.next()) {
					valorTemp = r.getBigDecimal("cpr_valor");
					percentualTemp = r.getBigDecimal("cpr_percentual");
					valorPorteTemp = r.getBigDecimal("tpp_valor");
					porteTemp = r.getString("tpp_porte");
					exameNaoLocalizado = false;
				}
			} finally {
				if (r != null) {
					r.close();
				}
			}
		}

		buf.setLength(0);
		buf.append(" select tpe.tpe_codigo ");
		// Methodology prices take precedence column by column over the table detail. This needs
		// both the flag and a methodology code; with either missing, only the table detail is
		// read.
		if (utilizarPrecoMetodologia && codigoMetodologia != null) {
			buf.append("       ,COALESCE(dtm.dtm_codamb, dtp.dtp_codamb) as dtp_codamb ");
			buf.append("       ,COALESCE(dtm.dtm_proibido, dtp.dtp_proibido) as dtp_proibido ");
			buf.append("       ,COALESCE(dtm.dtm_valor, dtp.dtp_valor) as dtp_valor ");
			buf.append("       ,COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) as dtp_percentual ");
		} else {
			buf.append("       ,dtp.dtp_codamb ");
			buf.append("       ,dtp.dtp_proibido ");
			buf.append("       ,dtp.dtp_valor ");
			buf.append("       ,dtp.dtp_percentual ");
		}
		buf.append("       ,tpe.tpe_tipocbhpm ");
		buf.append("       ,tpp.tpp_valor ");
		buf.append("       ,tpe.tpe_uco ");
		buf.append("       ,tpp.tpp_porte ");
		buf.append("   from tabelaprecoexames tpe ");
		buf.append("   left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and tpe.tpe_codigo = dtp.tpe_codigo and upper(dtp.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") and dtp.mco_codigo = ").append(material.getCodigo());
		if (utilizarPrecoMetodologia && codigoMetodologia != null) {
			buf.append("   left join detalhetabelaprecometodologia dtm on tpe.fil_codigo = dtm.fil_codigo and tpe.tpe_codigo = dtm.tpe_codigo and upper(dtm.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") and dtm.mco_codigo = ").append(material.getCodigo())
					.append(" and dtm.met_codigo = ").append(codigoMetodologia);
		}
		buf.append("   left join tabelaprecoexamesporte tpp on tpe.fil_codigo = tpp.fil_codigo and tpe.tpe_codigo = tpp.tpe_codigo and dtp.tpp_porte = tpp.tpp_porte");
		buf.append("  where tpe.fil_codigo = ").append(filial);
		buf.append("    and tpe.tpe_codigo = ").append(convenio.getTabela());
		ResultSet rsTabelas = st.executeQuery(buf.toString());
		// With no row for the convenio's table, tabela stays null and the exam is treated as
		// prohibited below.
		if (rsTabelas.next()) {
			if (rsTabelas.getBoolean("tpe_tipocbhpm")) {
				// Prices found in conveniospreco win over the table detail. The table values apply
				// only when the convenio has no differentiated prices or the exam was not found
				// there.
				if (!convenio.isUtilizarPrecoDiferenciado() || exameNaoLocalizado) {
					valorTemp = rsTabelas.getBigDecimal("dtp_valor");
					percentualTemp = rsTabelas.getBigDecimal("dtp_percentual");
					valorPorteTemp = rsTabelas.getBigDecimal("tpp_valor");
					porteTemp = rsTabelas.getString("tpp_porte");
				}
				tabela = new DadosTabelaPreco(rsTabelas.getInt("tpe_codigo"), rsTabelas.getString("dtp_codamb"), rsTabelas.getBoolean("dtp_proibido"), percentualTemp, valorTemp, porteTemp, valorPorteTemp,
						rsTabelas.getBigDecimal("tpe_uco")); // CBHPM
			} else {
				// A CH table keeps only the value; percentage and porte are not carried over.
				if (!convenio.isUtilizarPrecoDiferenciado() || exameNaoLocalizado) {
					valorTemp = rsTabelas.getBigDecimal("dtp_valor");
				}
				tabela = new DadosTabelaPreco(rsTabelas.getInt("tpe_codigo"), rsTabelas.getString("dtp_codamb"), rsTabelas.getBoolean("dtp_proibido"), valorTemp); // CH
			}
		} // if
		rsTabelas.close();
		exame.setTabelaPreco(tabela);
		int proibido = 0;
		int autorizacaoConvenio = 0;
		try {
			// verifica exames proibidos do convenio
			proibido = isAdicionandoExame ? proibidoConvenio(exame, convenio) : isExameProibidoConvenio(filial, exame.getCodigo(), material.getCodigo(), convenio.getCodigo(), st) ? 6 : 0;
			if (isAdicionandoExame) {
				exame.setApenasFaturamento(proibido == 11);
			}
			if (tabela == null || tabela.getProibido() || exame.getProibido() || exame.getMaterialProibido() || proibido == 6) {
				if (isAdicionandoExame) {
					// Order of precedence: a missing or prohibited table gives 8, then a
					// prohibited exam gives 1, then a prohibited material gives 7, otherwise the
					// convenio code.
					return tabela != null && !tabela.getProibido() ? exame.getProibido() ? 1 : exame.getMaterialProibido() ? 7 : proibido : 8;
				}
				exame.setProibido(true);
			} else if (proibido != 0 && proibido != 9 && proibido != 11 && isAdicionandoExame) {// autoriza
				// When the convenio value is being calculated, code 4 does not require
				// authorization.
				if (calcularValorConvenio && proibido == 4) {
					autorizacaoConvenio = 0;
				} else {
					autorizacaoConvenio = proibido;
				}
			} else if (proibido == 9) {
				// Outside the adding flow, code 9 stops here, before any price is set on exame.
				if (!isAdicionandoExame) {
					return proibido;
				}
				exame.setNaoFaturar(true);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar situação do exame.\n" + e.getMessage(), e.getStackTrace());
		}

		// informa o não faturar em cada exame
		if (codigoRequisicao != null) {
			// Runs after the code 9 handling, so the flag stored in the requisition overrides the
			// setNaoFaturar(true) above.
			buf.setLength(0);
			buf.append(" select COALESCE(exr_naofaturar, false) as naofaturar ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo = ").append(filial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getCodigo())).append(" ");
			buf.append("    and mco_codigo = ").append(material.getCodigo());
			buf.append("    and exr_excluido = false ");
			ResultSet rsAux = null;
			try {
				rsAux = st.executeQuery(buf.toString());
				if (rsAux.next()) {
					exame.setNaoFaturar(rsAux.getBoolean("naofaturar"));
				}
			} finally {
				if (rsAux != null) {
					rsAux.close();
				}
			}
		}

		int casasMaterial = 4;
		// Decimal places and rounding configured on the convenio replace the ones passed by the
		// caller.
		if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
			casasPrecoExame = convenio.getConvenioCasasPrecoExame();
			roundPrecoExame = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
		}

		// calcula o valor da CH aplicando a porcentagem de reajuste
		BigDecimal valorTabela = (tabela != null && tabela.getValor() != null ? tabela.getValor() : BigDecimal.ZERO).setScale(3, roundPrecoExame);
		BigDecimal valorFinal = BigDecimal.ZERO.setScale(3, roundPrecoExame);
		if (!Funcoes.textoVazio(convenio.getIndiceReajuste())) {
			// Indices joined by "+" compound, each applied to the already adjusted value; parts
			// that are not numeric are skipped. Example: 100.000 with "10+5" gives 110.000, then
			// 115.500.
			String[] indices = convenio.getIndiceReajuste().split("\\+");
			for (String indice : indices) {
				if (Funcoes.isNumeric(indice)) {
					BigDecimal percIndice = new BigDecimal(Funcoes.limpaDecimal(indice));
					valorTabela = valorTabela.add(valorTabela.multiply(percIndice).divide(new BigDecimal("100").setScale(3, roundPrecoExame))).setScale(3, roundPrecoExame);
				}
			}
		}

		exame.setValorCH(valorTabela);
		if (tabela != null) {
			exame.setAMB(tabela.getAMB());
		}
		// Reset so that repeated calls on the same exame do not accumulate billing materials.
		exame.setMateriaisFaturamento(new ArrayList<>());

		BigDecimal auxMaterial = BigDecimal.ZERO.setScale(casasMaterial, roundPrecoExame);
		BigDecimal auxMaterialBalcao = BigDecimal.ZERO.setScale(casasMaterial, roundPrecoExame);
		for (int i = 0; i < exame.getMatUtilizado().size(); i++) {
			DadosMaterialUtilizado m = (DadosMaterialUtilizado) exame.getMatUtilizado().get(i);
			DadosMaterialFaturamento mat = new DadosMaterialFaturamento();
			mat.setCodigo(m.getCodigo());
			mat.setDescricao(m.getDescricao());
			mat.setQuantidade(m.getQtde());
			mat.setValor(BigDecimal.ZERO);
			BigDecimal valor = m.getValor() == null ? BigDecimal.ZERO : m.getValor();
			BigDecimal qtde = m.getQtde() == null ? BigDecimal.ZERO : m.getQtde();
			// Worked example: valor 2.5 times qtde 3 gives 7.5000, at four places.
			BigDecimal aux = valor.multiply(qtde).setScale(casasMaterial, roundPrecoExame);
			// no faturamento o material entra na lista; só recebe valor se o convenio cobra material
			if (isFaturamento) {
				if (convenio.getCobraMaterial()) {
					// In billing, the counter share is moved out of the convenio amount. Example:
					// 100 at 30% leaves 70 to the convenio and 30 to the counter.
					if (m.getCobrarBalcao()) {
						BigDecimal perc = new BigDecimal(String.valueOf(convenio.getPercentualBalcaoMaterial()));
						BigDecimal auxBalcao = aux.multiply(perc).divide(new BigDecimal("100"), casasMaterial, roundPrecoExame);
						auxMaterialBalcao = auxMaterialBalcao.add(auxBalcao);
						aux = aux.subtract(auxBalcao);
					}

					auxMaterial = auxMaterial.add(aux).setScale(casasMaterial, roundPrecoExame);
					// The unit value is the convenio share divided by the quantity, not the
					// original unit price.
					mat.setValor(aux.divide(mat.getQuantidade(), roundPrecoExame).setScale(casasMaterial, roundPrecoExame));
				}
				exame.addMaterialFaturamento(mat);
			} else {
				if (convenio.getCobraMaterial()) {
					auxMaterial = auxMaterial.add(aux).setScale(casasMaterial, roundPrecoExame);
				} // se tiver percentual balcão do convenio
				// Outside billing, the counter share is computed on the full amount and not
				// subtracted from the convenio sum.
				if (m.getCobrarBalcao()) {
					BigDecimal perc = new BigDecimal(String.valueOf(convenio.getPercentualBalcaoMaterial()));
					auxMaterialBalcao = auxMaterialBalcao.add(aux.multiply(perc).divide(new BigDecimal("100"), casasMaterial, roundPrecoExame));
				}
			}
		}
		BigDecimal valorPorte;
		BigDecimal valorUCO;
		// The porte value is always rounded HALF_DOWN, whatever roundPrecoExame is.
		valorPorte = tabela.getValorPorte() == null ? BigDecimal.ZERO : tabela.getValorPorte().setScale(3, RoundingMode.HALF_DOWN);
		valorUCO = tabela.getUco() == null ? BigDecimal.ZERO : tabela.getUco().setScale(3, roundPrecoExame);

		if (tabela.isTipoCBHPM()) {
			// (CH * porte) + (custo * UCO)
			if (convenio.getAcrescimoPorte() > 0) { // %acrescimo
				valorPorte = valorPorte.add((valorPorte.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimoPorte()))).setScale(3, roundPrecoExame)).divide(new BigDecimal("100").setScale(3, roundPrecoExame), roundPrecoExame));
				valorPorte = valorPorte.setScale(3, roundPrecoExame);
			}
			if (convenio.getAcrescimoUCO() > 0) {
				valorUCO = valorUCO.add((valorUCO.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimoUCO()))).setScale(3, roundPrecoExame)).divide(new BigDecimal("100").setScale(3, roundPrecoExame), roundPrecoExame));
				valorUCO = valorUCO.setScale(3, roundPrecoExame);
			}
			if (convenio.getDescontoPorte() > 0) {
				valorPorte = valorPorte.subtract(valorPorte.multiply(new BigDecimal(String.valueOf(convenio.getDescontoPorte())).divide(new BigDecimal("100").setScale(3, roundPrecoExame))));
				valorPorte = valorPorte.setScale(3, roundPrecoExame);
			}
			if (convenio.getDescontoUCO() > 0) {
				valorUCO = valorUCO.subtract(valorUCO.multiply(new BigDecimal(String.valueOf(convenio.getDescontoUCO())).setScale(3, roundPrecoExame).divide(new BigDecimal("100").setScale(3, roundPrecoExame))));
				valorUCO = valorUCO.setScale(3, roundPrecoExame);
			}
			valorFinal = valorTabela.multiply(valorPorte).add(tabela.getCusto().multiply(valorUCO)).setScale(casasPrecoExame, roundPrecoExame);
		} else {
			// "M" multiplies by the convenio CH; any other type divides by it, and a zero CH is
			// replaced by 1. Example: 50 with CH 0.5 gives 25 with "M" and 100 otherwise.
			if (convenio.getTipoCalculo().equalsIgnoreCase("M")) {
				valorFinal = valorTabela.setScale(casasPrecoExame, roundPrecoExame).multiply(convenio.getCH().setScale(4, roundPrecoExame));
			} else {
				valorFinal = valorTabela.setScale(casasPrecoExame, roundPrecoExame).divide(convenio.getCH().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : convenio.getCH().setScale(4, roundPrecoExame), roundPrecoExame);
			}
		}
		valorFinal = valorFinal.setScale(casasPrecoExame, roundPrecoExame);

		// no faturamento descarta o material de balcão; fora dele, o material do convenio
		if (isFaturamento) {
			auxMaterialBalcao = BigDecimal.ZERO;
		} else {
			auxMaterial = BigDecimal.ZERO;
		}

		// acrescimo do convenio? soma o acrescimo ao valor do exame
		BigDecimal vlAdd = BigDecimal.ZERO;
		// Increase and bonus are both taken from the same base, so they do not compound. Example:
		// 100 with +10% and a 5% bonus gives 105.
		if (convenio.getAcrescimo() > 0) {
			vlAdd = valorFinal.multiply(new BigDecimal(String.valueOf(convenio.getAcrescimo()))).divide(new BigDecimal("100"));
		}
		// bônus do convenio? subtrai o bônus ao valor do exame
		BigDecimal vlSub = BigDecimal.ZERO;
		if (convenio.getBonus() > 0) {
			vlSub = valorFinal.multiply(new BigDecimal(String.valueOf(convenio.getBonus()))).divide(new BigDecimal("100"));
		}

		valorFinal = valorFinal.add(vlAdd).setScale(casasPrecoExame, roundPrecoExame);
		valorFinal = valorFinal.subtract(vlSub).setScale(casasPrecoExame, roundPrecoExame);
		// verificar calculo do valor a ser cobrado do convenio e valor a ser cobrado do paciente na tabela de preco
		BigDecimal percentualBalcaoExamesAux = percentualBalcaoExames == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(percentualBalcaoExames));
		if (convenio.isPerguntarPercentualBalcaoExames() && codigoRequisicao != null && percentualBalcaoExames == null) {
			buf.setLength(0);
			buf.append(" select exr_vlrbalcaoconvenio ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo =  ").append(filial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and mco_codigo = ").append(material.getCodigo());
			buf.append("    and upper(exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") ");
			ResultSet rsPercentual = st.executeQuery(buf.toString());
			if (rsPercentual.next()) {
				percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
				if (rsPercentual != null) {
					rsPercentual.close();
				}
			} else {
				buf.setLength(0);
				buf.append(" select exr.exr_vlrbalcaoconvenio ");
				buf.append("   from requisicao req ");
				buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
				buf.append("   join exameagrupaexameconvenio eac on exr.fil_codigo = eac.fil_codigo and exr.exa_codigo = eac.exa_codigo and exr.mco_codigo = eac.mco_codigo and req.con_codigo = eac.con_codigo ");
				buf.append("  where req.fil_codigo = ").append(filial);
				buf.append("    and req.req_codigo = ").append(codigoRequisicao);
				buf.append("    and upper(eac.exa_kodigo) = upper(").append(StringUtil.textoDBEscape(exame.getCodigo())).append(") ");
				buf.append("    and exr.mco_codigo = ").append(material.getCodigo());
				buf.append("    and eac.aec_tipo   = '").append("F").append("' ");
				if (rsPercentual != null) {
					rsPercentual.close();
				}

				rsPercentual = st.executeQuery(buf.toString());
				if (rsPercentual.next()) {
					percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
					if (rsPercentual != null) {
						rsPercentual.close();
					}
				} else {
					buf.setLength(0);
					buf.append(" select exr.exr_vlrbalcaoconvenio ");
					buf.append("   from agrupaexameconvenio      a ");
					buf.append("   join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.mco_codigo = eae.mco_codigo and eae.aec_tipo = '").append("F").append("' and a.con_codigo = eae.con_codigo ");
					buf.append("   join examerequisicao          exr on eae.fil_codigo = exr.fil_codigo and eae.exa_codigo = exr.exa_codigo and eae.mco_codigo = exr.mco_codigo ");
					buf.append("  where exr.fil_codigo = ").append(filial);
					buf.append("    and eae.exa_kodigo = ").append(StringUtil.textoDBEscape(exame.getCodigo())).append(" ");
					buf.append("    and eae.mco_kodigo = ").append(material.getCodigo());
					buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
					buf.append("    and a.aec_ignorarconvenio ");

					if (rsPercentual != null) {
						rsPercentual.close();
					}
					try {
						rsPercentual = st.executeQuery(buf.toString());
						if (rsPercentual.next()) {
							percentualBalcaoExamesAux = rsPercentual.getBigDecimal("exr_vlrbalcaoconvenio");
						}
					} finally {
						if (rsPercentual != null) {
							rsPercentual.close();
						}
					}
				}
			}
		}
		// A lookup that finds nothing, or finds a null column, counts as zero percent.
		if (percentualBalcaoExamesAux == null) {
			percentualBalcaoExamesAux = BigDecimal.ZERO;
		}

		// Billing keeps the convenio share, (100 - perc)%. Otherwise the patient share, perc%, is
		// kept. Example: 100 at 30% gives 70 in billing and 30 at the counter.
		if (!calcularValorConvenio) {
			if (isFaturamento) {
				if (convenio.isPerguntarPercentualBalcaoExames()) {
					BigDecimal perc = new BigDecimal("100").subtract(percentualBalcaoExamesAux.setScale(casasPrecoExame, roundPrecoExame));
					valorFinal = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				} else {
					BigDecimal perc = new BigDecimal("100").subtract(new BigDecimal(String.valueOf(convenio.getPercentualBalcao())));
					valorFinal = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				}
			} else {
				BigDecimal perc = BigDecimal.ZERO;
				BigDecimal percCompl = BigDecimal.ZERO;

				if (convenio.isPerguntarPercentualBalcaoExames()) {
					perc = percentualBalcaoExamesAux;
				} else {
					perc = new BigDecimal(convenio.getPercentualBalcao());
				}
				percCompl = new BigDecimal(100).subtract(perc);
				BigDecimal valorCaixa = valorFinal.multiply(perc).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);
				BigDecimal valorFaturado = valorFinal.multiply(percCompl).divide(new BigDecimal("100").setScale(casasPrecoExame, roundPrecoExame), roundPrecoExame);

				// Residue from rounding the two shares separately goes to the counter share, so
				// counter plus billed always equals valorFinal.
				BigDecimal diferenca = valorFinal.subtract(valorCaixa.add(valorFaturado));

				valorFinal = valorCaixa.add(diferenca);
			}
		}
		if (tabela.isTipoCBHPM()) {
			exame.setCusto(tabela.getCusto());
			exame.setPercentual(tabela.getValor());
			exame.setUco(valorUCO);
			exame.setValorPorte(valorPorte);
			exame.setPorte(tabela.getCodigoPorte());
		}
		// The unit value is stored before quantidadeExame is applied; quantidadeExame must be
		// non-null.
		exame.setValorUnitarioExame(valorFinal.setScale(casasPrecoExame, roundPrecoExame));
		// Multiplica pela quantidade do exame.
		valorFinal = valorFinal.multiply(new BigDecimal(quantidadeExame.toString()));
		exame.setValorExame(valorFinal.setScale(casasPrecoExame, roundPrecoExame));
		// Soma o valor dos materiais.
		valorFinal = valorFinal.add(auxMaterial).add(auxMaterialBalcao);
		valorFinal = valorFinal.setScale(casasPrecoExame, roundPrecoExame);

		exame.setValor(valorFinal);
		exame.setValorMaterial(auxMaterial);
		exame.setValorMaterialBalcao(auxMaterialBalcao);
		return autorizacaoConvenio;
	}
}
