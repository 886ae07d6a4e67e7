package evtevex.laboratorio.util;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import javax.swing.JOptionPane;

/**
 * Splits amounts into installments: every parcel but the last gets an equal share rounded to casas
 * places, and the last takes the rest.
 */
public class FinanceiroUtil {

	/**
	 * Builds one ReceberPagarBean per payment-form parcel. The last parcel absorbs every rounding
	 * remainder.
	 */
	public static ArrayList<ReceberPagarBean> gerarParcelas(Double valorBruto, Double valorLiquido, Double valorIpi, 
			   Double valorIcms, Double valorDescontoNota, Double valorFreteNota, int tipoFrete, Date dataInicial,
			   String pagarReceber, Set<FormaPagamentoParcelaBean> formaPagamentoParcelas) throws Exception {
		ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
		// Only "P" or "R", in either case, is accepted. Anything else warns the user and returns
		// null.
		if ((pagarReceber.equalsIgnoreCase("P") || pagarReceber.equalsIgnoreCase("R"))) {
			// A null set returns null. An empty set returns an empty list.
			if (formaPagamentoParcelas != null) {
				int qtdeParc = formaPagamentoParcelas.size();
				if (qtdeParc > 0) {
					// Reading the double's decimal string keeps 0.1 as 0.1 instead of its binary
					// expansion. A null amount counts as zero.
					BigDecimal valorBrutoParc = (valorBruto != null ? new BigDecimal(String.valueOf(valorBruto)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorLiqParc = (valorLiquido != null ? new BigDecimal(String.valueOf(valorLiquido)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorIpiParc = (valorIpi != null ? new BigDecimal(String.valueOf(valorIpi)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorIcmsParc = (valorIcms != null ? new BigDecimal(String.valueOf(valorIcms)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorDescParc = (valorDescontoNota != null ? new BigDecimal(String.valueOf(valorDescontoNota)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					BigDecimal valorFreteParc = (valorFreteNota != null ? new BigDecimal(String.valueOf(valorFreteNota)).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()) : new BigDecimal(0));
					
					// divide with only a rounding mode keeps the dividend's scale, so the quota is
					// already cut to casas places. 100.00 over 3 gives 33.33 under half up,
					// leaving 0.01 for the last parcel.
					BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divIpiParc = valorIpiParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divIcmsParc = valorIcmsParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divDescParc = valorDescParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					BigDecimal divFreteParc = valorFreteParc.divide(new BigDecimal(qtdeParc), ParametrosGerais.getArredondamentoPrecoExame()).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					
					// From here each *Parc variable holds the remainder of the split, not the
					// total. Quota times count plus remainder gives back the rounded total. The
					// remainder is negative when the quota was rounded up: 200.00 over 3, rounded
					// half up, gives 66.67 and -0.01.
					valorBrutoParc = valorBrutoParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divBrutoParc.multiply(new BigDecimal(qtdeParc)));
					valorLiqParc = valorLiqParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divLiqParc.multiply(new BigDecimal(qtdeParc)));
					valorIpiParc = valorIpiParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divIpiParc.multiply(new BigDecimal(qtdeParc)));
					valorIcmsParc = valorIcmsParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divIcmsParc.multiply(new BigDecimal(qtdeParc)));
					valorDescParc = valorDescParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divDescParc.multiply(new BigDecimal(qtdeParc)));
					valorFreteParc = valorFreteParc.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).subtract(divFreteParc.multiply(new BigDecimal(qtdeParc)));
					
					// Orders the parcels by parcel number, so slot i holds parcel i+1. Numbers
					// must run exactly from 1 to n. A number outside that range is never placed
					// and its slot stays null. With two beans of the same number, the first one
					// met in the set wins.
					Object arrayFormaPgtoParc[]= new FormaPagamentoParcelaBean[formaPagamentoParcelas.size()];
					Object aux[] = formaPagamentoParcelas.toArray();
					for (int i=0; i<(aux.length); i++) {
						for(int j=0; j<(aux.length); j++) {
							FormaPagamentoParcelaBean it = (FormaPagamentoParcelaBean) aux[j];
							if (it.getParcela()==i+1) {
								arrayFormaPgtoParc[i] = it;
								break;
							}
						}
					}

					
					// Calculando a diferença da soma de das parcelas com o valor liquido
					BigDecimal somatorioValor = BigDecimal.ZERO;
					for (int i = 0; i < arrayFormaPgtoParc.length; i++) {
						FormaPagamentoParcelaBean fpg = (FormaPagamentoParcelaBean) arrayFormaPgtoParc[i];
						ReceberPagarBean beanRP = new ReceberPagarBean();
						beanRP.setParcela(fpg.getParcela());
						// Each interval counts from dataInicial, not from the previous due date.
						beanRP.setDataVencimento(Funcoes.somaDias(dataInicial, fpg.getIntervalo()));
						beanRP.setInserir(true);
						BigDecimal valor = divBrutoParc;
						BigDecimal valorTotal = divLiqParc;
						BigDecimal valorIcmsAux = divIcmsParc;
						BigDecimal valorIpiAux = divIpiParc;
						BigDecimal valorDesconto = divDescParc;
						boolean temProx = (i!=arrayFormaPgtoParc.length-1);
						if(!temProx) { 	//Ultima parcela
							// Adds the quota, the remainder and the gap between valorBruto and its
							// rounded form. This makes the parcels' valor sum to the unrounded
							// valorBruto, not to its rounded value.
							valor = divBrutoParc.add(valorBrutoParc).add(new BigDecimal(String.valueOf(valorBruto)));
							valor = valor.subtract(
									(new BigDecimal(String.valueOf(valorBruto)).setScale(ParametrosGerais.getCasasPrecoExame(), 
											ParametrosGerais.getArredondamentoPrecoExame())));
							
							valorTotal = divLiqParc.add(valorLiqParc);
							// The add and the subtract of valorLiquido cancel, so this is the
							// quota plus the remainder at casas places.
							valorTotal = valorTotal.add(new BigDecimal(String.valueOf(valorLiquido)));
							valorTotal = valorTotal.subtract(new BigDecimal(String.valueOf(valorLiquido))).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

							// Earlier parcels were summed after flooring to 2 places, so the
							// parcels can miss valorLiquido. When they do, the last parcel takes
							// whatever is left. With 4 places, 100 over 3 gives 33.3333: the first
							// two store 33.33 and the last 33.3334, which makes 99.9934, so the
							// last becomes 100 - 66.66 = 33.34.
							if(valorLiquido.doubleValue() != somatorioValor.add(valorTotal).doubleValue()) {
								BigDecimal decimalValorLiquido = new BigDecimal(String.valueOf(valorLiquido));
								valorTotal = decimalValorLiquido.subtract(somatorioValor);
							}							
							// The add and the subtract cancel here too. The ICMS is scaled only
							// when stored.
							valorIcmsAux = divIcmsParc.add(valorIcmsParc).add(new BigDecimal(String.valueOf(valorIcms)));
							valorIcmsAux = valorIcmsAux.subtract(new BigDecimal(String.valueOf(valorIcms)));
							
							valorIpiAux = divIpiParc.add(valorIpiParc).add(new BigDecimal(String.valueOf(valorIpi)));
							valorIpiAux = valorIpiAux.subtract(new BigDecimal(String.valueOf(valorIpi)));
							
							valorIpiAux = valorIpiAux.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
							
							valorDesconto = valorDesconto.add(valorDescParc);
						}
						beanRP.setValor(valor.doubleValue());
						// Always floored to 2 places, whatever casas is. Only the last parcel
						// recovers the cut.
						beanRP.setValorTotal((valorTotal.setScale(2,RoundingMode.FLOOR)).doubleValue());
						beanRP.setValorIpi(valorIpiAux.doubleValue());
						beanRP.setValorIcms(valorIcmsAux.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()).doubleValue());
						beanRP.setValorDesconto(valorDesconto.doubleValue());
						
						// Adds the same floored value that was stored, so the check on the last
						// parcel compares against what the parcels actually hold.
						somatorioValor = somatorioValor.add(valorTotal.setScale(2,RoundingMode.FLOOR));
						
						// Mode 1 splits the freight with the remainder on the last parcel. Mode 0
						// puts it all on the first parcel and mode 2 all on the last. Any other
						// value leaves every parcel at zero.
						if (tipoFrete == 1) {
							beanRP.setValorFrete(temProx? divFreteParc.doubleValue() : (divFreteParc.add(valorFreteParc)).doubleValue());
						}
						else {
							if (tipoFrete == 0 && i == 0) {
								beanRP.setValorFrete(valorFreteNota);
							}
							else if (tipoFrete == 2 && i == arrayFormaPgtoParc.length-1) {
								beanRP.setValorFrete(valorFreteNota);
							}
							else {
								beanRP.setValorFrete(0D);
							}
						}
						beanRP.setTipo(pagarReceber);
						beanRP = (ReceberPagarBean) FinanceiroUtil.calculaPercentuais(beanRP);
						parcelas.add(beanRP);
					}
				}
				return parcelas;
			}
		}
		else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Tipo (Receber/Pagar) não informado.", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// Reached only when formaPagamentoParcelas is null.
		return null;
	}


	/**
	 * Builds qtdeParcelas parcels with equal shares, the last absorbing the remainders. Returns
	 * null when the type is not P or R, or when qtdeParcelas is not positive.
	 */
	public static ArrayList<ReceberPagarBean> gerarParcelas(Double valorBruto, Double valorLiquido, Double percIrrf, 
			   Double percIss, Double percPis, Double percCsll, Double percCofins, Double percInss, Double valorIrrf, 
			   Double valorIss, Double valorPis, Double valorCsll, Double valorCofins, Double valorInss, Double valorJuro,
			   Double valorDesconto, Double valorAcrescimo, Double valorMulta, Double valorTaxa, String pagarReceber,
			   Date dataInicial, Integer qtdeParcelas, Integer intervaloDias) {
		ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>();
		if ((pagarReceber.equalsIgnoreCase("P") || pagarReceber.equalsIgnoreCase("R"))) {
			int casas = ParametrosGerais.getCasasPrecoExame();
			java.math.RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
			if (qtdeParcelas>0) {
				BigDecimal valorBrutoParc = (valorBruto != null ? new BigDecimal(valorBruto.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorLiqParc = (valorLiquido != null ? new BigDecimal(valorLiquido.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorJuroParc = (valorJuro != null ? new BigDecimal(valorJuro.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorDescontoParc = (valorDesconto != null ? new BigDecimal(valorDesconto.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorAcrescimoParc = (valorAcrescimo != null ? new BigDecimal(valorAcrescimo.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorMultaParc = (valorMulta != null ? new BigDecimal(valorMulta.toString()) : new BigDecimal("0")).setScale(casas, round);
				BigDecimal valorTaxaParc = (valorTaxa != null ? new BigDecimal(valorTaxa.toString()) : new BigDecimal("0")).setScale(casas, round);
				
				BigDecimal divBrutoParc = valorBrutoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divLiqParc = valorLiqParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divJuroParc = valorJuroParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divDescontoParc = valorDescontoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divAcrescimoParc = valorAcrescimoParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divMultaParc = valorMultaParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				BigDecimal divTaxaParc = valorTaxaParc.divide(new BigDecimal(qtdeParcelas.toString()), round).setScale(casas, round);
				
				valorBrutoParc = valorBrutoParc.setScale(casas, round).subtract(divBrutoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorLiqParc = valorLiqParc.setScale(casas, round).subtract(divLiqParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorJuroParc = valorJuroParc.setScale(casas, round).subtract(divJuroParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorDescontoParc = valorDescontoParc.setScale(casas, round).subtract(divDescontoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorAcrescimoParc = valorAcrescimoParc.setScale(casas, round).subtract(divAcrescimoParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorMultaParc = valorMultaParc.setScale(casas, round).subtract(divMultaParc.multiply(new BigDecimal(qtdeParcelas.toString())));
				valorTaxaParc = valorTaxaParc.setScale(casas, round).subtract(divTaxaParc.multiply(new BigDecimal(qtdeParcelas.toString())));

				for (int i=0; i<qtdeParcelas; i++) {
					ReceberPagarBean beanRP = new ReceberPagarBean();
					beanRP.setParcela(i+1);
					// Parcel 1 is due on dataInicial itself. Without intervaloDias, later parcels
					// step by calendar months. Otherwise they step by i times the interval, so 30
					// days gives +0, +30 and +60.
					if(intervaloDias==null) {
						beanRP.setDataVencimento(Funcoes.somaMeses(dataInicial, i));
					} else {
						beanRP.setDataVencimento(Funcoes.somaDias(dataInicial, intervaloDias*i));
					}
					beanRP.setInserir(true);
					boolean temProx = (i!=qtdeParcelas-1);
					// On the last parcel each share adds its remainder, so the shares sum to the
					// rounded total.
					beanRP.setValor(temProx? divBrutoParc.doubleValue() : divBrutoParc.add(valorBrutoParc).doubleValue());
					beanRP.setValorJuro(temProx? divJuroParc.doubleValue() : divJuroParc.add(valorJuroParc).doubleValue());
					beanRP.setValorDesconto(temProx? divDescontoParc.doubleValue() : divDescontoParc.add(valorDescontoParc).doubleValue());
					beanRP.setValorAcrescimo(temProx? divAcrescimoParc.doubleValue() : divAcrescimoParc.add(valorAcrescimoParc).doubleValue());
					beanRP.setValorMulta(temProx? divMultaParc.doubleValue() : divMultaParc.add(valorMultaParc).doubleValue());
					beanRP.setTaxa(temProx? divTaxaParc.doubleValue() : divTaxaParc.add(valorTaxaParc).doubleValue());

					BigDecimal percIrrfParc = (percIrrf != null ? new BigDecimal(percIrrf.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percIssParc = (percIss != null ? new BigDecimal(percIss.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percPisParc = (percPis != null ? new BigDecimal(percPis.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percCsllParc = (percCsll != null ? new BigDecimal(percCsll.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percCofinsParc = (percCofins != null ? new BigDecimal(percCofins.toString()) : new BigDecimal("0")).setScale(casas, round);
					BigDecimal percInssParc = (percInss != null ? new BigDecimal(percInss.toString()) : new BigDecimal("0")).setScale(casas, round);
					
					// Tax is the percentage of this parcel's gross, rounded to casas places; 5% of
					// 100.00 is 5.00.
					BigDecimal divIrrfParc = percIrrfParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divIssParc = percIssParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divPisParc = percPisParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divCsllParc = percCsllParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divCofinsParc = percCofinsParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					BigDecimal divInssParc = percInssParc.multiply(new BigDecimal(beanRP.getValor().doubleValue())).divide(new BigDecimal("100"), round).setScale(casas, round);
					
					
					// The perc*Parc variables are reused here to hold a money remainder: the given
					// tax total minus this parcel's tax times the count. Only the last parcel adds
					// it. valorIrrf 15.10 over three 100.00 parcels at 5% leaves 0.10 on the last.
					percIrrfParc = new BigDecimal(valorIrrf.toString()).setScale(casas, round).subtract(divIrrfParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percIssParc = new BigDecimal(valorIss.toString()).setScale(casas, round).subtract(divIssParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percPisParc = new BigDecimal(valorPis.toString()).setScale(casas, round).subtract(divPisParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percCsllParc = new BigDecimal(valorCsll.toString()).setScale(casas, round).subtract(divCsllParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percCofinsParc = new BigDecimal(valorCofins.toString()).setScale(casas, round).subtract(divCofinsParc.multiply(new BigDecimal(qtdeParcelas.toString())));
					percInssParc = new BigDecimal(valorInss.toString()).setScale(casas, round).subtract(divInssParc.multiply(new BigDecimal(qtdeParcelas.toString())));

					beanRP.setIrrfValor(temProx? divIrrfParc.doubleValue() : divIrrfParc.add(percIrrfParc).doubleValue());
					beanRP.setIssValor(temProx? divIssParc.doubleValue() : divIssParc.add(percIssParc).doubleValue());
					beanRP.setPisValor(temProx? divPisParc.doubleValue() : divPisParc.add(percPisParc).doubleValue());
					beanRP.setCsllValor(temProx? divCsllParc.doubleValue() : divCsllParc.add(percCsllParc).doubleValue());
					beanRP.setCofinsValor(temProx? divCofinsParc.doubleValue() : divCofinsParc.add(percCofinsParc).doubleValue());
					beanRP.setInssValor(temProx? divInssParc.doubleValue() : divInssParc.add(percInssParc).doubleValue());
					
					// Every parcel carries the full percentages, not a share of them.
					beanRP.setIrrfPercentual(percIrrf.doubleValue());
					beanRP.setIssPercentual(percIss.doubleValue());
					beanRP.setPisPercentual(percPis.doubleValue());
					beanRP.setCsllPercentual(percCsll.doubleValue());
					beanRP.setCofinsPercentual(percCofins.doubleValue());
					beanRP.setInssPercentual(percInss.doubleValue());
					
					beanRP.setTipo(pagarReceber);
					beanRP = (ReceberPagarBean) FinanceiroUtil.atualizaTotalSemRecalculo(beanRP);
					beanRP = (ReceberPagarBean) FinanceiroUtil.calculaPercentuais(beanRP);
					parcelas.add(beanRP);
				}
				return parcelas;
			}
		}
		else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Tipo (Receber/Pagar) não informado.", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// Reached only when qtdeParcelas is zero or negative.
		return null;
	}
}
