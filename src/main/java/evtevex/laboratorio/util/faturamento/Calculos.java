/*
 * Computes billing values for laboratory requisitions: per-exam prices from a pricing query row,
 * per-requisition totals, the grand total of a billing table with collection fees, additions and
 * bonus, and minimum-quota shortfalls. calculaPrecoExame fills one DadosExameFaturamento from a
 * ResultSet row, and calculaTotalRequisicao then sums the exams marked for billing into their
 * DadosFaturamento. calculaTotal walks a table model whose rows hold DadosFaturamento objects plus
 * one DadosTotalGeral row, and writes the aggregates into that row. pegaConvenios turns the
 * filial/convenio pairs of a JTable into the SQL condition used by the fee and addition queries,
 * while scale and rounding come from ParametrosGerais or the DadosTotalGeral row.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * Classe utilitária para cálculos relacionados ao faturamento de requisições e exames.
 * 
 * <p>Esta classe contém métodos estáticos para realizar cálculos de preços de exames,
 * totais de requisições, valores de guias, aplicação de cobranças, adicionais e cálculo
 * de cotas de exames. Também inclui funções auxiliares como processamento de convênios
 * e verificações de regras de negócio específicas para faturamento.</p>
 * 
 * <p><b>Funcionalidades principais:</b></p>
 * <ul>
 * <li>Cálculo de preços de exames com base em diferentes tabelas (CBHPM, UCO, CH)</li>
 * <li>Aplicação de acréscimos, bônus e descontos</li>
 * <li>Cálculo de totais de requisições e guias</li>
 * <li>Verificação de cotas mínimas de exames por convênio</li>
 * <li>Processamento de diferentes tipos de convênio e tabelas de preço</li>
 * </ul>
 * 
 * @see DadosFaturamento
 * @see DadosExameFaturamento
 */
public class Calculos {
    
    /**
     * Prices one exam from the current row of rs, which must be positioned and must expose the
     * columns read below. It has two branches: when the invoice calculation type is "R", prices
     * come from the exr_* columns; otherwise they come from dtp_valor, optionally overridden by
     * convenio-specific cpr_/tpp_ columns. In both branches the material total is added to the
     * exam value, and the CH, porte, UCO and cost fields used by later reports are filled in.
     */
    public static void calculaPrecoExame(DadosFaturamento dados, DadosExameFaturamento exame, ResultSet rs, String reajusteConvenio, boolean utilizarPrecosDiferenciados) throws SQLException {
        BigDecimal totalMateriais = BigDecimal.ZERO;
        BigDecimal valorExameAux = BigDecimal.ZERO;
        // Material cost is the sum of value times quantity over the exam's materials; for example,
        // two materials of 2 × 3.50 and 1 × 4.00 give 11.00.
        for (int i = 0; i < exame.getMateriaisCount(); i++) {
            totalMateriais = totalMateriais.add(exame.getMaterial(i).getValor().multiply(exame.getMaterial(i).getQuantidade()));
        }

        if (dados.getTipoCalculoFatura().equals("R")) {
            //caso seja repasse
            BigDecimal valorExame = new BigDecimal(0);
            // Without a CBHPM table the price is the exam's CH count combined with the CH value:
            // code "M" multiplies, and any other code divides at the configured exam-price scale.
            if (!dados.isTabelaTipoCBHPM()) {
                if (dados.getTipoCalculoCH().equals("M")) {
                    valorExame = rs.getBigDecimal("exr_vlrchexame").multiply(rs.getBigDecimal("exr_vlrch"));
                } else {
                    valorExame = rs.getBigDecimal("exr_vlrchexame").divide(rs.getBigDecimal("exr_vlrch"), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                }
            } else {
                // For a CBHPM table the price is CH count × porte value plus cost × UCO value; for
                // example, 1 × 20.00 + 2 × 15.00 = 50.00.
                valorExame = rs.getBigDecimal("exr_vlrchexame").multiply(rs.getBigDecimal("exr_valorporte")).add(rs.getBigDecimal("exr_valorcusto").multiply(rs.getBigDecimal("exr_valoruco")));
            }
            // The counter percentage is removed from the price. With a price of 200 and a
            // percentage of 30.00, the factor is 70.00/100 = 0.70 and the result is 140. That
            // division keeps the scale of the subtracted percentage.
            valorExame = valorExame.multiply((new BigDecimal(100).subtract(rs.getBigDecimal("exr_vlrbalcaoconvenio"))).divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame()));
            exame.setValorExame(valorExame.add(totalMateriais));
            exame.setValorBalcao(rs.getBigDecimal("exr_vlrbalcaoconvenio"));
            exame.setValorMaterial(totalMateriais);
            // The CH, porte, UCO and cost fields shown for the exam come from the repasse columns
            // only when the exam's convenio is flagged as repasse.
            if (!exame.isConvenioRepasse()) {
                exame.setValorCHExame(rs.getBigDecimal("exr_vlrchexame"));
                exame.setValorCH(rs.getBigDecimal("exr_vlrch"));
                exame.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporte"));
                exame.setUcoCBHPM(rs.getBigDecimal("exr_valoruco"));
                exame.setCustoCBHPM(rs.getBigDecimal("exr_valorcusto"));
                exame.setPorteCBHPM(rs.getString("exr_porte"));
            } else {
                exame.setValorCHExame(rs.getBigDecimal("exr_vlrchexamerepasse"));
                exame.setValorCH(rs.getBigDecimal("exr_vlrchrepasse"));
                exame.setValorPorteCBHPM(rs.getBigDecimal("exr_valorporterepasse"));
                exame.setUcoCBHPM(rs.getBigDecimal("exr_valorucorepasse"));
                exame.setCustoCBHPM(rs.getBigDecimal("exr_valorcustorepasse"));
                exame.setPorteCBHPM(rs.getString("exr_porterepasse"));
            }
        } else {//outros convenios
            // valor is the price that gets discounted. valorExameAux follows the same reajuste and
            // CH steps but skips the counter reduction and the surcharge/bonus, so it can serve as
            // the base for the counter value at the end.
            BigDecimal valor = rs.getBigDecimal("dtp_valor");
            valorExameAux = rs.getBigDecimal("dtp_valor");
            String portePorConvenio = null;
            BigDecimal valorPortePorConvenio = null;
            BigDecimal percentualPorConvenio = null;
            BigDecimal valorPorConvenio = null;
            // Each convenio-specific column overrides the default only when it is not null in the
            // row; when the flag is off, all four overrides stay null and the defaults are used.
            if (utilizarPrecosDiferenciados) {
                if (!DBUtil.campoNull(rs.getString("cpr_valor"))) {//se utilizar preços diferenciados por convenio e houver preço definido
                    valor = rs.getBigDecimal("cpr_valor");
                    valorExameAux = rs.getBigDecimal("cpr_valor");
                    valorPorConvenio = rs.getBigDecimal("cpr_valor");
                }
                if (!DBUtil.campoNull(rs.getString("tpp_porteconvenio"))) {//se utilizar preços diferenciados por convenio e houver porte definido
                    portePorConvenio = rs.getString("tpp_porteconvenio");
                }
                if (!DBUtil.campoNull(rs.getString("tpp_valorconvenio"))) {//se utilizar preços diferenciados por convenio e houver valor do porte definido
                    valorPortePorConvenio = rs.getBigDecimal("tpp_valorconvenio");
                }
                if (!DBUtil.campoNull(rs.getString("cpr_percentual"))) {//se utilizar preços diferenciados por convenio e houver percentual definido
                    percentualPorConvenio = rs.getBigDecimal("cpr_percentual");
                }
            }
            String reajuste = reajusteConvenio;
            // The reajuste string holds percentages joined by "+". Each numeric part compounds on
            // the previous result, and non-numeric parts are skipped. For example, "5+3" turns 100
            // into 105 and then 108.15.
            if (!Funcoes.textoVazio(reajuste)) {
                String[] indices = reajuste.split("\\+");
                for (String indice : indices) {
                    if (Funcoes.isNumeric(indice)) {
                        BigDecimal percentualIndice = new BigDecimal(Funcoes.limpaDecimal(indice));
                        valor = valor.add(valor.multiply(percentualIndice).divide(new BigDecimal(100), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
                        valorExameAux = valorExameAux.add(valorExameAux.multiply(percentualIndice).divide(new BigDecimal(100), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
                    }
                }
            }
            //abate o valor balcao fixo
            if (valor != null && dados.getValorBalcao() != null && dados.getValorBalcao().compareTo(new BigDecimal(100)) < 0) {
                // When the counter percentage is set and below 100, the price keeps the remaining
                // share. A null percentage, or one of 100 or more, zeroes valor, and that zero
                // skips all the pricing steps guarded below.
                valor = valor.multiply((new BigDecimal(100).subtract(dados.getValorBalcao()))).divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame());
            } else {
                valor = new BigDecimal(0);
            }
            // Porte value precedence: the convenio-specific porte value first, then tpp_valor, and
            // zero when that column is null.
            BigDecimal valorPorte = (valorPortePorConvenio != null) ? valorPortePorConvenio : (DBUtil.campoNull(rs.getString("tpp_valor"))) ? new BigDecimal(0) : rs.getBigDecimal("tpp_valor");
            BigDecimal valorUCO = dados.getValorUCO();
            // Only a positive base price goes through CH conversion, porte/UCO and
            // surcharge/bonus; a zero price leaves the exam value equal to its material cost.
            if (valor.compareTo(BigDecimal.ZERO) > 0) {
                //se não é tabela CBHPM, não tem porte nem custo operacional
                if (!dados.isTabelaTipoCBHPM()) {
                    if (dados.getTipoCalculoCH().equals("M")) {
                        valor = valor.multiply(dados.getValorCHConvenio());
                        valorExameAux = valorExameAux.multiply(dados.getValorCHConvenio());
                    } else {
                        // This division keeps the scale of valor and rounds with the configured
                        // mode; the non-multiply CH mode needs a non-zero CH value.
                        valor = valor.divide(dados.getValorCHConvenio(), ParametrosGerais.getArredondamentoPrecoExame());
                        valorExameAux = valorExameAux.divide(dados.getValorCHConvenio(), ParametrosGerais.getArredondamentoPrecoExame());
                    }
                } else {
                    BigDecimal valorDescontoPorte = rs.getBigDecimal("con_descontoporte");
                    BigDecimal valorDescontoUCO = rs.getBigDecimal("con_descontouco");
                    BigDecimal valorAcrescimoPorte = rs.getBigDecimal("con_acrescimoporte");
                    BigDecimal valorAcrescimoUCO = rs.getBigDecimal("con_acrescimouco");
                    // Porte and UCO values each get the convenio surcharge first and then the
                    // discount, both as percentages. For example, a porte of 10 with a 10
                    // surcharge and a 10 discount becomes 11 and then 9.9, not 10.
                    if (valorAcrescimoPorte.compareTo(BigDecimal.ZERO) > 0) {
                        valorPorte = valorPorte.add(valorPorte.multiply(valorAcrescimoPorte.divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame())));
                    }
                    if (valorDescontoPorte.compareTo(BigDecimal.ZERO) > 0) {
                        valorPorte = valorPorte.subtract(valorPorte.multiply(valorDescontoPorte.divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame())));
                    }
                    if (valorAcrescimoUCO.compareTo(BigDecimal.ZERO) > 0) {
                        valorUCO = valorUCO.add(valorUCO.multiply(valorAcrescimoUCO.divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame())));
                    }
                    if (valorDescontoUCO.compareTo(BigDecimal.ZERO) > 0) {
                        valorUCO = valorUCO.subtract(valorUCO.multiply(valorDescontoUCO.divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame())));
                    }

                    BigDecimal percentual = ((percentualPorConvenio != null) ? percentualPorConvenio : rs.getBigDecimal("dtp_percentual"));
                    // The CBHPM price is percentage × porte plus the base value used as a UCO
                    // quantity × UCO value. For example, 1 × 9.90 + 2 × 15 = 39.90.
                    valor = percentual.multiply(valorPorte).add(valor.multiply(valorUCO));
                    valorExameAux = percentual.multiply(valorPorte).add(valorExameAux.multiply(valorUCO));
                }

                //aplicando acrescimo e bônus
                if (dados.getValorBalcao().compareTo(BigDecimal.ZERO) <= 0) {//se não for a venda do exame ao balcão 
                    if (dados.getValorAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
                        valor = valor.add(valor.multiply(dados.getValorAcrescimo()).divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame()));
                    }
                    if (dados.getValorBonus().compareTo(BigDecimal.ZERO) > 0) {
                        valor = valor.subtract(valor.multiply(dados.getValorBonus()).divide(new BigDecimal(100), ParametrosGerais.getArredondamentoPrecoExame()));
                    }
                }
            }
            // For a normal convenio the exam value is the priced value plus materials, and the
            // counter value is the counter percentage of valorExameAux. For a repasse convenio the
            // exam value is that counter share itself and the counter value is zero. Dividing by
            // 100 always terminates, so the unrounded division cannot fail.
            if (!exame.isConvenioRepasse()) {
                exame.setValorExame(valor.add(totalMateriais));
                exame.setValorBalcao(dados.getValorBalcao().multiply(valorExameAux).divide(new BigDecimal(100)));
            } else {
                exame.setValorExame(dados.getValorBalcao().multiply(valorExameAux).divide(new BigDecimal(100)));
                exame.setValorBalcao(BigDecimal.ZERO);
            }
            // The CH field holds the base value; for CBHPM tables it is then replaced by the porte
            // percentage.
            exame.setValorCHExame((valorPorConvenio != null) ? valorPorConvenio : rs.getBigDecimal("dtp_valor"));
            exame.setValorCH(dados.getValorCHConvenio());
            if (dados.isTabelaTipoCBHPM()) {
                exame.setValorCHExame((percentualPorConvenio != null) ? percentualPorConvenio : rs.getBigDecimal("dtp_percentual"));
            }
            exame.setValorMaterial(totalMateriais);
            if (!exame.isConvenioRepasse()) {
                exame.setUcoCBHPM(valorUCO);
                exame.setCustoCBHPM((valorPorConvenio != null) ? valorPorConvenio : rs.getBigDecimal("dtp_valor"));
                exame.setPorteCBHPM((portePorConvenio != null) ? portePorConvenio : rs.getString("tpp_porte"));
                exame.setValorPorteCBHPM(valorPorte);
            } else {
                exame.setUcoCBHPMRepasse(valorUCO);
                exame.setCustoCBHPMRepasse((valorPorConvenio != null) ? valorPorConvenio : rs.getBigDecimal("dtp_valor"));
                exame.setPorteCBHPMRepasse((portePorConvenio != null) ? portePorConvenio : rs.getString("tpp_porte"));
                exame.setValorPorteCBHPMRepasse(valorPorte);
            }
        }

    }

    /**
     * Totals a requisition from its exams with getFaturar() true, treating null values as zero.
     * Only the overall total is rounded to the configured exam-price scale; the exams-only total
     * is total minus materials, computed from the unrounded sum.
     */
    public static void calculaTotalRequisicao(DadosFaturamento dados) {
        BigDecimal total = new BigDecimal(0);
        BigDecimal totalCH = new BigDecimal(0);
        BigDecimal totalMateriais = new BigDecimal(0);
        Integer qFisicoQuimico = 0;
        Integer qMicrobiologia = 0;
        Integer qOutros = 0;
        DadosExameFaturamento d = null;
        for (int i = 0; i < dados.getExamesCount(); i++) {
            d = dados.getExame(i);
            if (d.getFaturar()) {
                total = total.add(d.getValorExame() != null ? d.getValorExame() : new BigDecimal(0));
                totalCH = totalCH.add(d.getValorCHExame() != null ? d.getValorCHExame() : new BigDecimal(0));
                totalMateriais = totalMateriais.add(d.getValorMaterial() != null ? d.getValorMaterial() : new BigDecimal(0));
            }
        }
        dados.setValorTotal(total.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
        dados.setValorTotalCH(totalCH);
        dados.setValorTotalExames(total.subtract(totalMateriais));
        dados.setValorTotalMateriais(totalMateriais);
    }

    /**
     * Same as the other overload, but every exam value is rounded to casasDecimais before summing.
     * For example, two exams of 10.005 at 2 places HALF_UP give 10.01 + 10.01 = 20.02, where
     * rounding only the sum would give 20.01.
     */
    public static void calculaTotalRequisicao(DadosFaturamento dados, int casasDecimais, RoundingMode tipoArredondamento) {
        BigDecimal total = new BigDecimal(0);
        BigDecimal totalCH = new BigDecimal(0);
        BigDecimal totalMateriais = new BigDecimal(0);
        Integer qFisicoQuimico = 0;
        Integer qMicrobiologia = 0;
        Integer qOutros = 0;
        DadosExameFaturamento d = null;
        for (int i = 0; i < dados.getExamesCount(); i++) {
            d = dados.getExame(i);
            if (d.getFaturar()) {
                total = total.add(d.getValorExame() != null ? d.getValorExame().setScale(casasDecimais, tipoArredondamento) : new BigDecimal(0));
                totalCH = totalCH.add(d.getValorCHExame() != null ? d.getValorCHExame().setScale(casasDecimais, tipoArredondamento) : new BigDecimal(0));
                totalMateriais = totalMateriais.add(d.getValorMaterial() != null ? d.getValorMaterial().setScale(casasDecimais, tipoArredondamento) : new BigDecimal(0));
            }
        }
        dados.setValorTotal(total.setScale(casasDecimais, tipoArredondamento));
        dados.setValorTotalCH(totalCH);
        dados.setValorTotalExames(total.subtract(totalMateriais));
        dados.setValorTotalMateriais(totalMateriais);
    }

    /**
     * Fills the DadosTotalGeral at linhaTotal with counts and totals of all billable requisitions
     * in modelo, then queries collection fees and additions for the resulting amount and applies
     * the bonus. It returns without changes unless that row holds a DadosTotalGeral, tabela is
     * non-null and tabela has more than one row. The same Statement is reused for both queries, so
     * each ResultSet must be read before the next query.
     */
    public static void calculaTotal(Statement st, int linhaTotal, JTable tabela, LinhasTabela modelo) throws SQLException {
        if (linhaTotal > modelo.getRowCount() || !(modelo.getValueAt(linhaTotal, 0) instanceof DadosTotalGeral) || tabela == null || tabela.getRowCount() <= 1) {
            return;
        }
        // A single buffer is cleared and rebuilt for each SQL statement below.
        StringBuilder buf = new StringBuilder("");

        DadosTotalGeral total = ((DadosTotalGeral) modelo.getValueAt(linhaTotal, 0));
        int qtdeExames = 0, qtdeRequisicao = 0, qtdeGuias = 0, qMicrobiologia = 0, qFisicoQuimico = 0, qOutros = 0, qCromatografia = 0;
        BigDecimal totalExamesCH = new BigDecimal(0);
        BigDecimal totalGeral = new BigDecimal(0);
        BigDecimal totalExames = new BigDecimal(0);
        BigDecimal totalMateriais = new BigDecimal(0);
        BigDecimal adicional = new BigDecimal(0);
        BigDecimal cobranca = new BigDecimal(0);
        BigDecimal xx = new BigDecimal(0);
        BigDecimal totalFisicoQuimico = new BigDecimal(0);
        BigDecimal totalMicrobiologia = new BigDecimal(0);
        BigDecimal totalOutros = new BigDecimal(0);
        BigDecimal totalCromatografia = new BigDecimal(0);

        Integer codigoConvenio = null;
        Integer codigoFilial = null;

        List<String> listaGuia = new ArrayList<String>();


        for (int i = 0; i < modelo.getRowCount(); i++) {
            // Only rows holding a DadosFaturamento are aggregated, so the total row and any other
            // row types are skipped.
            if (modelo.getValueAt(i, 0) instanceof DadosFaturamento) {
                DadosFaturamento fatura = (DadosFaturamento) modelo.getValueAt(i, 0);
                if (Funcoes.objectIsNull(codigoConvenio)) {
                    codigoFilial = fatura.getCodigoFilial();
                    codigoConvenio = fatura.getCodigoConvenio();
                }
                // Per-requisition sums are rounded to 2 places before being added to the running
                // totals, so the grand total is a sum of rounded requisition amounts.
                BigDecimal tempTotalExamesCH = new BigDecimal(0);
                BigDecimal tempTotalExames = new BigDecimal(0);
                BigDecimal tempTotalMateriais = new BigDecimal(0);
                
                if (fatura.getFaturar()) {
                    // Guides are counted once each: the requisition guide and each exam's guide
                    // code are added only if non-empty and not yet listed.
                    if (!Funcoes.textoVazio(fatura.getGuia()) && listaGuia.indexOf(fatura.getGuia()) < 0) {
                        listaGuia.add(fatura.getGuia());
                    }
                    qtdeRequisicao++;
                    for (int j = 0; j < fatura.getExamesCount(); j++) {
                        DadosExameFaturamento exameFatura = fatura.getExame(j);
                        if (exameFatura.getFaturar()) {
                            qtdeExames++;
                            tempTotalExamesCH = tempTotalExamesCH.add(exameFatura.getValorCHExame());
                            // Exam values use the total row's decimal places while material values
                            // always use 2, both with the total row's rounding mode.
                            tempTotalExames = tempTotalExames.add(exameFatura.getValorExame().setScale(total.getCasasDecimais(), total.getTipoArredondamento()));
                            tempTotalMateriais = tempTotalMateriais.add(exameFatura.getValorMaterial().setScale(2, total.getTipoArredondamento()));
                            String tipoAlimentos = "";
                            if (!Funcoes.textoVazio(exameFatura.getCodigoGuia()) && !listaGuia.contains(exameFatura.getCodigoGuia())) {
                                listaGuia.add(exameFatura.getCodigoGuia());
                            }
                            // The food-analysis category totals and counts are gathered only when
                            // isOrdenaFaturaAlimentos accepts the requisition's ordering flag;
                            // each category check is independent.
                            if (isOrdenaFaturaAlimentos(fatura.getOrdemFatura())) {
                                if (EnumTipoRateio.isMicrobiologico(exameFatura.getTipoAlimentos())) {
                                    totalMicrobiologia = totalMicrobiologia.add(exameFatura.getValorExame());
                                    qMicrobiologia++;
                                }
                                if (EnumTipoRateio.isFisicoQuimico(exameFatura.getTipoAlimentos())) {
                                    totalFisicoQuimico = totalFisicoQuimico.add(exameFatura.getValorExame());
                                    qFisicoQuimico++;

                                }
                                if (EnumTipoRateio.isOutros(exameFatura.getTipoAlimentos())) {
                                    totalOutros = totalOutros.add(exameFatura.getValorExame());
                                    qOutros++;
                                }
                                if (EnumTipoRateio.isCromatografia(exameFatura.getTipoAlimentos())) {
                                    totalCromatografia = totalCromatografia.add(exameFatura.getValorExame());
                                    qCromatografia++;
                                }
                            }
                        }
                    }
                }
                xx = xx.add(tempTotalExames.setScale(2, total.getTipoArredondamento()));
                totalExames = totalExames.add(tempTotalExames.setScale(2, total.getTipoArredondamento()));
                totalExamesCH = totalExamesCH.add(tempTotalExamesCH.setScale(2, total.getTipoArredondamento()));
                totalMateriais = totalMateriais.add(tempTotalMateriais.setScale(2, total.getTipoArredondamento()));
            }
        }
        // totalGeral is the rounded exam total plus the material total, rounded to 2 places. It is
        // the amount the fee and addition ranges are matched against.
        totalGeral = totalGeral.add(totalExames.setScale(2, total.getTipoArredondamento()).add(totalMateriais).setScale(2, total.getTipoArredondamento()));
        qtdeGuias = listaGuia.size();
        total.setQtdeRequisicoes(qtdeRequisicao);
        total.setQtdeGuias(qtdeGuias);
        total.setQtdeExames(qtdeExames);
        total.setTotalExamesCH(totalExamesCH.setScale(2, total.getTipoArredondamento()));
        total.setTotalMateriais(totalMateriais.setScale(2, total.getTipoArredondamento()));
        total.setTotalExames(totalExames.setScale(2, total.getTipoArredondamento()));
        total.setTotalFisicoQuimico(totalFisicoQuimico);
        total.setTotalMicrobiologia(totalMicrobiologia.setScale(2, total.getTipoArredondamento()));
        total.setTotalOutros(totalOutros.setScale(2, total.getTipoArredondamento()));
        total.setTotalCromatografia(totalCromatografia);
        total.setQtdeFiscoQuimico(qFisicoQuimico);
        total.setQtdeMicrobiologia(qMicrobiologia);
        total.setQtdeOutros(qOutros);
        total.setQtdeCromatografia(qCromatografia);

        //calcula cobranca 
        buf.delete(0, buf.length());
        // The fee is the sum of dco_vlrcobranca over rows for the table's filial/convenio pairs
        // whose [dco_vlrmin, dco_vlrmax] range contains totalGeral. A zero sum keeps the fee
        // already stored in the total row.
        buf.append("select coalesce(sum(dco_vlrcobranca), 0) as somacobranca from despcobranca ");
        buf.append(" where ");
        buf.append(Calculos.pegaConvenios(tabela, "fil_codigo", "con_codigo"));
        buf.append(" and dco_vlrmin <= ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
        buf.append(" and dco_vlrmax >= ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
        // With no row returned, cobranca stays zero and overwrites the stored fee.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            cobranca = (rs.getBigDecimal("somacobranca").compareTo(BigDecimal.ZERO) > 0 ? rs.getBigDecimal("somacobranca") : total.getCobranca());
        }
        total.setCobranca(cobranca);
        //calcula adicional
        buf.delete(0, buf.length());
        // Additions follow the same rule as fees, using the adc_vlrinicial..adc_vlrfinal range,
        // and a zero sum keeps the stored addition.
        buf.append("select coalesce(sum(adc_vlradicional), 0) as somaadicional from adicionalfatura ");
        buf.append(" where ");
        buf.append(Calculos.pegaConvenios(tabela, "fil_codigo", "con_codigo"));
        buf.append(" and adc_vlrinicial <= ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
        buf.append(" and adc_vlrfinal >= ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(totalGeral)));
        rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            adicional = (rs.getBigDecimal("somaadicional").compareTo(BigDecimal.ZERO) > 0 ? rs.getBigDecimal("somaadicional") : total.getAdicional());
        }
        total.setAdicional(adicional);
        //aplicando bônus
        BigDecimal desconto = totalGeral.multiply(total.getPercentualBonus().divide(new BigDecimal(100))).setScale(2, total.getTipoArredondamento());
        total.setTotal(totalGeral.add(adicional).add(cobranca).subtract(desconto).setScale(2, total.getTipoArredondamento()));
        rs.close();

    }

    /**
     * The comparison ignores case.
     */
    private static boolean isOrdenaFaturaAlimentos(String ordemFatura) {
        // Only ordemFatura is matched case-insensitively; tipoFilialPadrao must be exactly "A",
        // and its being null would raise an exception here.
        return (Variaveis.tipoFilialPadrao.equals("A")
                && ("S".equalsIgnoreCase(ordemFatura)));
    }

    /**
     * Computes a minimum-quota surcharge for the convenio. It counts billed exams per quota key,
     * looks up the contracted quotas, and charges the unit price times the shortfall. Contracted
     * exams that were never requested are charged in full. The amount goes to the total row via
     * reprocessaAdicional, and a message listing each shortfall replaces the row's message.
     */
    private static void calculaCotaExame(int linhaTotal, LinhasTabela modeloTabela, int codigoConvenio) throws SQLException {

        List<ConvenioCotaExameBeanAux> convenioCotaExameBeanAuxs = new ArrayList<ConvenioCotaExameBeanAux>();
        BigDecimal valorAdicional = BigDecimal.ZERO;
        valorAdicional.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
        DadosTotalGeral dadosTotalGeral = (DadosTotalGeral) modeloTabela.getValueAt(linhaTotal, 0);
        ArrayList<DadosExameFaturamento> exames;
        List<ConvenioCotaExameBeanAux> examCotaMsg = new ArrayList<ConvenioCotaExameBeanAux>();

        // codigoRequisicaoAnterior starts at -1 and takes the first requisition's number; it plays
        // no part in the counting.
        Integer codigoRequisicaoAnterior = -1;
        for (int i = 0; i < modeloTabela.getRowCount(); i++) {
            if (modeloTabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                List<ConvenioCotaExameBeanAux> convenioAcordadoBeans = new ArrayList<ConvenioCotaExameBeanAux>();
                DadosFaturamento requisicao = (DadosFaturamento) modeloTabela.getValueAt(i, 0);
                exames = requisicao.getExames();
                if (codigoRequisicaoAnterior == -1) {
                    codigoRequisicaoAnterior = requisicao.getRequisicao();
                }
                Set situacoesAcordado = null;
                // Any failure from the convenio service is rethrown as SQLException, matching the
                // method's declared exception.
                try {
                    situacoesAcordado = new ConvenioService().loadCotaExameSituacao(" where fil_codigo = " + requisicao.getCodigoFilial()
                            + " and con_codigo = " + requisicao.getCodigoConvenio()
                            + " and sit_codigo = " + requisicao.getCodigoSituacao()
                    );
                } catch (Exception e) {
                    throw new SQLException(e);
                }
                // Exams are counted only for requisitions whose filial, convenio and situation
                // return an empty set from loadCotaExameSituacao.
                if (situacoesAcordado.isEmpty()) {
                    for (DadosExameFaturamento dadosExameFaturamento : exames) {
                        if (dadosExameFaturamento.getFaturar()) {
                            ConvenioCotaExameBeanAux cotaExameBeanAux = new ConvenioCotaExameBeanAux();
                            cotaExameBeanAux.setCon_codigo(requisicao.getCodigoConvenio());
                            cotaExameBeanAux.setExa_codigo(dadosExameFaturamento.getCodigoExame());
                            cotaExameBeanAux.setMco_codigo(dadosExameFaturamento.getCodigoMaterial());
                            cotaExameBeanAux.setDescricaoMaterial(dadosExameFaturamento.getDescricaoMaterial());
                            // The methodology enters the quota key only when methodology pricing
                            // is enabled; otherwise the key uses 0. The original methodology is
                            // always kept, for re-pricing unrequested exams later.
                            if (ParametrosGerais.getPrecoMetodologia() && dadosExameFaturamento.getCodigoMetodologia() != null) {
                                cotaExameBeanAux.setMet_codigo(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
                            } else {
                                cotaExameBeanAux.setMet_codigo(0);
                            }

                            if (dadosExameFaturamento.getCodigoMetodologia() != null) {
                                cotaExameBeanAux.setMet_codigo_orginal(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
                            } else {
                                cotaExameBeanAux.setMet_codigo_orginal(0);
                            }

                            DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(String.valueOf(requisicao.getCodigoFilial()), dadosExameFaturamento.getCodigoMaterial());
                            DadosExames dadosExames = ExameUtil.getDadosExame(String.valueOf(requisicao.getCodigoFilial()), dadosExameFaturamento.getCodigoExame(), dadosMaterial);
                            DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(String.valueOf(requisicao.getCodigoFilial()), requisicao.getCodigoConvenio());

                            // Each exam is re-priced through ExameUtil for its filial, material
                            // and convenio, and the result becomes the unit price used for
                            // shortfalls.
                            ExameUtil.calculaPrecoExame(String.valueOf(requisicao.getCodigoFilial()), dadosExames, dadosMaterial, dadosConvenios, false, true, true, null, null, Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));

                            cotaExameBeanAux.setValorTotalExame(dadosExames.getValorExame());

                            // Entries are merged by the bean's equals: a new key is added with its
                            // count incremented once, and a repeated key only increments the
                            // existing entry's count.
                            if (!convenioCotaExameBeanAuxs.contains(cotaExameBeanAux)) {
                                cotaExameBeanAux.somaQuantidadeExame();
                                convenioCotaExameBeanAuxs.add(cotaExameBeanAux);
                            } else {
                                int posicao = convenioCotaExameBeanAuxs.indexOf(cotaExameBeanAux);
                                convenioCotaExameBeanAuxs.get(posicao).somaQuantidadeExame();
                            }

                            if (codigoRequisicaoAnterior != requisicao.getRequisicao()) {
                                codigoRequisicaoAnterior = requisicao.getRequisicao();
                            }
                        }
                    }
                }
            }
        }

        ExameService exameService = new ExameService();
        List<ConvenioCotaExameBeanAux> acordados = exameService.getAcordados(String.valueOf(codigoConvenio));
        for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : convenioCotaExameBeanAuxs) {
            List<ConvenioCotaExameBeanAux> exameCota = exameService.obterCotaExame(convenioCotaExameBeanAux);
            Integer qtdRealizada = convenioCotaExameBeanAux.getCct_quantidade();
            for (ConvenioCotaExameBeanAux map : exameCota) {
                Integer qtdAcordada = map.getCct_quantidade();
                // The shortfall is contracted minus realized. For example, a quota of 10 with 7
                // done gives 3, so a unit price of 25 adds 75. Realized counts at or above the
                // quota add nothing.
                Integer diferenca = qtdAcordada - qtdRealizada;
                if (diferenca > 0) {
                    valorAdicional = valorAdicional.add(convenioCotaExameBeanAux.getValorTotalExame().multiply(new BigDecimal(diferenca)));
                    convenioCotaExameBeanAux.setAcordada(qtdAcordada);
                    convenioCotaExameBeanAux.setDiferenca(diferenca);
                    examCotaMsg.add(convenioCotaExameBeanAux);
                }
                // Each matched quota is removed from the contracted list, so the next loop sees
                // only contracted exams with no matching requested entry.
                acordados.remove(map);
            }
        }

        //Exames acordados não solicitados
        for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : acordados) {
            DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getMco_codigo());
            convenioCotaExameBeanAux.setDescricaoMaterial(dadosMaterial.getDescricao());
            DadosExames dadosExames = ExameUtil.getDadosExame(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getExa_codigo(), dadosMaterial);
            DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getCon_codigo());
            ExameUtil.calculaPrecoExame(convenioCotaExameBeanAux.getFil_codigo().toString(), dadosExames, dadosMaterial, dadosConvenios, false, true, true, null, null, convenioCotaExameBeanAux.getMet_codigo_orginal());

            valorAdicional = valorAdicional.add(dadosExames.getValorExame().multiply(new BigDecimal(convenioCotaExameBeanAux.getCct_quantidade())));
            convenioCotaExameBeanAux.setAcordada(convenioCotaExameBeanAux.getCct_quantidade());
            convenioCotaExameBeanAux.setDiferenca(convenioCotaExameBeanAux.getCct_quantidade());
            // The attained count is set to zero after the contracted quantity is copied into
            // acordada and diferenca, so the message reports an attained quota of 0.
            convenioCotaExameBeanAux.setCct_quantidade(0);
            examCotaMsg.add(convenioCotaExameBeanAux);
        }

        dadosTotalGeral.reprocessaAdicional(valorAdicional);
        StringBuilder msg = new StringBuilder("");
        // One line per shortfall follows the heading; an empty shortfall list clears the row's
        // message.
        if (!examCotaMsg.isEmpty()) {
            msg.append("O valor adicional refere-se aos exames que não atingiram a cota mínima contratada:");
            int i = 0;
            for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : examCotaMsg) {
                msg.append("\n");
                msg.append("Exame: \"" + convenioCotaExameBeanAux.getExa_codigo());
                msg.append("\", material: \"").append(convenioCotaExameBeanAux.getDescricaoMaterial()).append("\"");

                msg.append(" -> cota contratada ").append(convenioCotaExameBeanAux.getAcordada()).append(", ");
                msg.append("cota atingida ").append(convenioCotaExameBeanAux.getCct_quantidade()).append(", ");
                msg.append("diferença ").append(convenioCotaExameBeanAux.getDiferenca()).append(".");
            }
            dadosTotalGeral.setMensagem(!Funcoes.textoVazio(dadosTotalGeral.getMensagem().trim()) ? " " + msg.toString() : msg.toString());
        } else {
            dadosTotalGeral.setMensagem("");
        }
    }

    /**
     * Builds an OR of distinct "(filial = x and convenio = y)" clauses from the DadosFaturamento
     * rows of tabela, deduplicated by the exact clause text. For example, rows (1,5), (1,5) and
     * (2,7) give "((fil_codigo = 1 and con_codigo = 5) or (fil_codigo = 2 and con_codigo = 7))".
     * With no such rows the result is "()".
     */
    public static String pegaConvenios(javax.swing.JTable tabela, String campoFilial, String campoConvenio) {
        ArrayList<String> convenios = new java.util.ArrayList<String>();
        DadosFaturamento dados = null;
        StringBuilder bui = new StringBuilder();
        for (int i = 0; i < tabela.getRowCount(); i++) {
            if (tabela.getValueAt(i, 0) instanceof DadosFaturamento) {
                dados = (DadosFaturamento) tabela.getValueAt(i, 0);
                bui.delete(0, bui.length());
                bui.append("(");
                bui.append(campoFilial);
                bui.append(" = ");
                bui.append(dados.getCodigoFilial());
                bui.append(" and ");
                bui.append(campoConvenio);
                bui.append(" = ");
                bui.append(dados.getCodigoConvenio());
                bui.append(")");
                if (convenios.indexOf(bui.toString()) < 0) {
                    convenios.add(bui.toString());
                }
            }
        }
        // The same builder is cleared and reused to wrap all collected clauses in one pair of
        // parentheses, so the condition can be joined with "and" by callers.
        bui.delete(0, bui.length());
        bui.append("(");
        for (int i = 0; i < convenios.size(); i++) {
            bui.append(convenios.get(i));
            if (i < convenios.size() - 1) {
                bui.append(" or ");
            }
        }
        bui.append(")");
        return bui.toString();
    }
}
