package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.DadosConferenciaAutomatica;
import evtevex.laboratorio.resultados.ResultadoAnterior;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExameUtil {

    public static List<ResultadoAnterior> getResultadosAnterioresExame(final String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo) {
        Statement st = Conexao.getStatement();

        return getResultadosAnterioresExame(st, filial, codigoRequisicao, codPaciente, codExame, codMaterial, codMetodo,
                ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(),
                ParametrosGerais.getOrdenarExamesAnteriores(), Variaveis.filialPadrao, Variaveis.tipoFilialPadrao);
    }

    public static List<ResultadoAnterior> getResultadosAnterioresExame(Statement st, String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo,
            boolean pesquisarAnterioresAutocopiaPaciente, String dadosAutocopiaPaciente, boolean pesquisarMetodoResultadoAnterior, String ordemResultadosAnteriores, String filialPadrao,
            String tipoFilialPadrao) {
        List<ResultadoAnterior> resAnt = new ArrayList<>();

        if (codExame != null) {
            StringBuilder bui = new StringBuilder();
            PreparedStatement ps = null;

            if (st != null) {
                try {
                    ArrayList<String> filiais = new ArrayList<>();
                    filiais = ExameUtil.verificaFilial(filial, filialPadrao, pesquisarAnterioresAutocopiaPaciente, dadosAutocopiaPaciente);

                    // "utilizar" starts true on every row and is cleared by the multi-guide check
                    // below. met_kodigo is the control table's own method, kept apart from the
                    // requisition's met_codigo.
                    bui.append("select a.exc_resultado, a.req_codigo, true as utilizar, b.met_codigo, a.met_codigo as met_kodigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, a.pac_codigo from examescontrole a ");
                    bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
                    bui.append(" where a.fil_codigo in (");
                    for (int i = 0; i < filiais.size(); i++) {
                        if (i > 0) {
                            bui.append(", ");
                        }
                        // Branch codes go into the IN list verbatim and unquoted, so each entry
                        // must be valid numeric literal text.
                        bui.append(filiais.get(i));
                    }
                    List<String> parametros = new ArrayList<>();
                    bui.append(") and a.pac_codigo = ?");
                    parametros.add(codPaciente);

                    // The exam code is the only text filter and is inlined with single quotes
                    // doubled. All other codes are bound as numbers through setCodigo.
                    bui.append(" and a.exa_codigo = '").append(codExame.replace("'", "''")).append("' ");
                    bui.append(" and a.mco_codigo = ?");
                    parametros.add(codMaterial);

                    if (!Funcoes.textoVazio(codigoRequisicao)) {
                        // On this left join, control rows with no matching examerequisicao have a
                        // null b.req_codigo, and this comparison excludes them.
                        bui.append(" and b.req_codigo != ?");
                        parametros.add(codigoRequisicao);
                    }
                    if (pesquisarMetodoResultadoAnterior) {
                        // The control row's own method takes precedence over the requisition's. A
                        // null codMetodo is bound as SQL NULL and matches no row.
                        bui.append(" and coalesce(a.met_codigo, b.met_codigo) =  ?");
                        parametros.add(codMetodo);
                    }
                    if (ordemResultadosAnteriores.equals("C")) {
                        bui.append(" order by a.exc_data, a.exc_hora ");
                    } else {
                        bui.append(" order by a.exc_data desc, a.exc_hora desc");
                    }
                    // Only a default branch of type "A" caps the list at 50 rows.
                    if (tipoFilialPadrao.equals("A")) {
                        bui.append(" limit 50 ");
                    }

                    ps = st.getConnection().prepareStatement(bui.toString());
                    for (int p = 0; p < parametros.size(); p++) {
                        setCodigo(ps, p + 1, parametros.get(p));
                    }
                    ResultSet rs = ps.executeQuery();
                    ModeloResultSet mrs = new ModeloResultSet(rs);

                    if (mrs.getRowCount() > 0) {
                        // LACO PARA VERIFICAR SE OS EXAMES ANTERIORES PERTENCEM A MESMA MULTI GUIA 
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            Registro r = mrs.getRegistro(i);
                            // Rows whose own method column is empty go through
                            // atualizaMetodoExamesControle before the multi-guide check.
                            if (Funcoes.textoVazio(r.getString("met_kodigo"))) {
                                atualizaMetodoExamesControle(st, r);
                            }
                            Integer multiguias[] = null;
                            // Multi-guide groups are merged across every searched branch, unlike
                            // getResultadosAnteriores, which checks only the row's own branch.
                            for (String f : filiais) {
                                Integer[] tmp = RecepcaoUtil.verificaMultiGuias(st, f, r.getString("req_codigo"), false, false);
                                if (tmp != null) {
                                    if (multiguias == null) {
                                        multiguias = tmp.clone();
                                    } else {
                                        multiguias = ArraysUtil.concatenar(multiguias, tmp);
                                    }
                                }
                            }
                            if (multiguias != null && multiguias.length > 0) {
                                int requisicaoAtual = r.getInt("req_codigo");
                                for (Integer reqMulti : multiguias) {
                                    for (int k = 0; k < mrs.getRowCount(); k++) {
                                        // When the current requisition belongs to this row's
                                        // multi-guide group, this row is dropped. Otherwise any
                                        // other row whose requisition is in the group and has a
                                        // higher number is dropped. So each group keeps only its
                                        // lowest requisition: with rows 101 and 105 in one group,
                                        // only 101 stays.
                                        if (Funcoes.isNumeric(codigoRequisicao) && reqMulti == Integer.parseInt(codigoRequisicao)) {
                                            r.setValor("utilizar", false);
                                        } else if (mrs.getRegistro(k).getBoolean("utilizar") && mrs.getRegistro(k).getInt("req_codigo") == reqMulti
                                                && mrs.getRegistro(k).getInt("req_codigo") > requisicaoAtual) {
                                            mrs.getRegistro(k).setValor("utilizar", false);
                                        }
                                    }
                                }
                            }
                        }

                        Integer ordem = 1;
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            if (mrs.getRegistro(i).getBoolean("utilizar")) {
                                String xmlResultado = mrs.getRegistro(i).getString("exc_resultado");
                                StringBuilder res = new StringBuilder(xmlResultado);
                                // The requisition code is appended as a <requisicao> element so it
                                // can be read back from the result text (see
                                // calculaMediaResultadoAnteriores, which parses it with
                                // Integer.parseInt).
                                res.append("<").append("requisicao").append(">");
                                res.append(mrs.getRegistro(i).getString("req_codigo"));
                                res.append("</").append("requisicao").append(">");
                                resAnt.add(new ResultadoAnterior(mrs.getRegistro(i).getInt("req_codigo"), res.toString(),getDataHoraExame(xmlResultado)));
                                ordem++;
                            }
                        }
                    }
                } catch (Exception e) {
                	// Any failure here is only logged, including a non-numeric code rejected by
                	// setCodigo. The caller gets whatever was collected before the failure,
                	// usually an empty list.
                	ErrorLogger.mostraMensagem(null,e.getMessage(), e.getStackTrace(),"ExameUtil: 1198 \n" + bui.toString());
                } finally {
                    fecharPreparedStatement(ps);
                    // This overload closes the statement it was given, so a caller cannot reuse it
                    // afterwards. The map-returning overload leaves it open.
                    Conexao.fecharStatement(st);
                }
            }
        }
        return resAnt;
    }

    
    /**
     * Only hour and minute come from horaResultado; everything else comes from the dataResultado
     * date. A 14:30 time gives that day at 14:30.
     */
    private static Date getDataHoraExame(String xmlResultado) {
    	Date data = StringUtil.getDataDeString(StringUtil.getValor(xmlResultado, "dataResultado"));
		Date hora = StringUtil.getHoraMinuto(xmlResultado, "horaResultado");
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY,hora.getHours());
		c.set(Calendar.MINUTE,hora.getMinutes());
		return c.getTime(); 
    }

    /**
     * Codes are bound as BIGINT. Null becomes SQL NULL, and other text is trimmed and parsed as a
     * long. Non-numeric text throws NumberFormatException.
     */
    private static void setCodigo(PreparedStatement ps, int indice, String codigo) throws SQLException {
        if (codigo == null) {
            ps.setNull(indice, Types.BIGINT);
        } else {
            ps.setLong(indice, Long.parseLong(codigo.trim()));
        }
    }

    /**
     * Closing failures are ignored, so cleanup never hides the original outcome.
     */
    private static void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // nada a fazer ao fechar
            }
        }
    }
    
    /**
     * Same lookup as getResultadosAnterioresExame, with settings read from the global parameters
     * and a fresh statement.
     */
    public static Map<Integer, String> getResultadosAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo) {
        return getResultadosAnteriores(
                filial, codigoRequisicao,codPaciente, codExame, codMaterial, codMetodo,
                Conexao.getStatement(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(), ParametrosGerais.getOrdenarExamesAnteriores(),
                Variaveis.tipoFilialPadrao.equals("A"), ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(),
                ParametrosGerais.getCopiaPaciente(), Variaveis.filialPadrao);
    }

    /**
     * Returns results keyed by 1-based position in query order. The LinkedHashMap keeps that
     * order. The statement is not closed here.
     */
    public static Map<Integer, String> getResultadosAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial, String codMetodo,
            Statement st, boolean utilizaMetodoParaBuscarResultadoAnterior, String ordenarExamesAnteriores,
            boolean isAlimentos, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente, String filialPadrao) {
        Map<Integer, String> resAnt = new LinkedHashMap<>();

        if (codExame != null) {
            StringBuilder bui = new StringBuilder();
            PreparedStatement ps = null;

            if (st != null) {
                try {
                    ArrayList<String> filiais = new ArrayList<>();
                    filiais = ExameUtil.verificaFilial(filial, filialPadrao, pesquisarAnterioresAutocopiaPaciente, copiaPaciente);

                    bui.append("select a.exc_resultado, a.req_codigo, true as utilizar, b.met_codigo, a.met_codigo as met_kodigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, a.pac_codigo from examescontrole a ");
                    bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
                    bui.append(" where a.fil_codigo in (");
                    for (int i = 0; i < filiais.size(); i++) {
                        if (i > 0) {
                            bui.append(", ");
                        }
                        bui.append(filiais.get(i));
                    }
                    List<String> parametros = new ArrayList<>();
                    bui.append(") and a.pac_codigo = ?");
                    parametros.add(codPaciente);

                    bui.append(" and a.exa_codigo = '").append(codExame.replace("'", "''")).append("' ");
                    bui.append(" and a.mco_codigo = ?");
                    parametros.add(codMaterial);
                    if (!Funcoes.textoVazio(codigoRequisicao)) {
                        bui.append(" and b.req_codigo != ?");
                        parametros.add(codigoRequisicao);
                    }
                    if (utilizaMetodoParaBuscarResultadoAnterior) {
                        bui.append(" and coalesce(a.met_codigo, b.met_codigo) =  ?");
                        parametros.add(codMetodo);
                    }

                    if (ordenarExamesAnteriores.equals("C")) {
                        bui.append(" order by a.exc_data, a.exc_hora ");
                    } else {
                        bui.append(" order by a.exc_data desc, a.exc_hora desc");
                    }
                    if (isAlimentos) {
                        bui.append(" limit 50 ");
                    }

                    // This is only a JDBC pooling hint for the statement; it does not affect the
                    // query.
                    st.setPoolable(true);
                    ps = st.getConnection().prepareStatement(bui.toString());
                    for (int p = 0; p < parametros.size(); p++) {
                        setCodigo(ps, p + 1, parametros.get(p));
                    }
                    ResultSet rs = ps.executeQuery();

                    ModeloResultSet mrs = new ModeloResultSet(rs);

                    if (mrs.getRowCount() > 0) {

                        // LACO PARA VERIFICAR SE OS EXAMES ANTERIORES PERTENCEM A MESMA MULTI GUIA 
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            Registro r = mrs.getRegistro(i);
                            if (Funcoes.textoVazio(r.getString("met_kodigo"))) {
                                atualizaMetodoExamesControle(st, r);
                            }
                            // The multi-guide check uses only the row's own branch.
                            Integer multiguias[] = RecepcaoUtil.verificaMultiGuias(st, r.getString("fil_codigo"), r.getString("req_codigo"), false, false);
                            if (multiguias != null && multiguias.length > 0) {
                                int requisicaoAtual = r.getInt("req_codigo");
                                for (Integer reqMulti : multiguias) {
                                    for (int k = 0; k < mrs.getRowCount(); k++) {
                                        if (Funcoes.isNumeric(codigoRequisicao) && reqMulti == Integer.parseInt(codigoRequisicao)) {
                                            r.setValor("utilizar", false);
                                        } else if (mrs.getRegistro(k).getBoolean("utilizar") && mrs.getRegistro(k).getInt("req_codigo") == reqMulti
                                                && mrs.getRegistro(k).getInt("req_codigo") > requisicaoAtual) {
                                            mrs.getRegistro(k).setValor("utilizar", false);
                                        }
                                    }
                                }
                            }
                        }

                        Integer ordem = 1;
                        for (int i = 0; i < mrs.getRowCount(); i++) {
                            if (mrs.getRegistro(i).getBoolean("utilizar")) {
                                StringBuilder res = new StringBuilder(mrs.getRegistro(i).getString("exc_resultado"));
                                res.append("<").append("requisicao").append(">");
                                res.append(mrs.getRegistro(i).getString("req_codigo"));
                                res.append("</").append("requisicao").append(">");
                                // Keys count only the rows kept, so they stay consecutive from 1
                                // even when rows were dropped.
                                resAnt.put(ordem, res.toString());
                                ordem++;
                            }
                        }
                    }
                } catch (Exception e) {
                	ErrorLogger.mostraMensagem(null,e.getMessage(), e.getStackTrace(),"ExameUtil: 1198 \n" + bui.toString());
                } finally {
                    fecharPreparedStatement(ps);
                }
            }
        }
        return resAnt;
    }

    /**
     * Returns null when there are no previous results, when there are fewer than
     * qtdeMinResultados, or when the layout has no previous-result fields; dadosMedia carries the
     * reason in each case. Otherwise it returns lowercase field names mapped to their averages.
     */
    public static HashMap<String, DadosConferenciaAutomatica> calculaMediaResultadoAnteriores(String filial, String codigoRequisicao, String codPaciente, String codExame, String codMaterial,
            String codMetodo, String formato, DadosConferenciaAutomatica dadosMedia) {

        List<ResultadoAnterior> anteriores = getResultadosAnterioresExame(filial, codigoRequisicao, codPaciente, codExame, codMaterial, codMetodo);
        if (anteriores != null && !anteriores.isEmpty()) {
            Map<String, String> camposNoLaudo = Resultado.getCamposResultadoAnterior(formato);
            Map<String, Componente> componentes = ExameUtil.getComponents(formato);
            String parametros = ExameUtil.getParametrosLayoutExame(formato);
            String conferenciaAutomatica = StringUtil.getValor(parametros, "conferenciaAutomatica");
            String tipoCalculo = StringUtil.getValor(conferenciaAutomatica, "tipoCalculo");
            Integer qtdeResultadoAnterior = StringUtil.getInt(conferenciaAutomatica, "qtdeMinResultados");
            HashMap<String, DadosConferenciaAutomatica> listaCamposProcessados = new HashMap<>();

            // The minimum-count check is skipped when dadosMedia already carries a motivo.
            if (qtdeResultadoAnterior != null && Funcoes.textoVazio(dadosMedia.getMotivo())) {
                if (anteriores.size() < qtdeResultadoAnterior) {
                    dadosMedia.setMotivo("Não foi possível conferir, pois a quantidade de resultados anteriores não atinge o limite informado.");
                    return null;
                }
            }

            if (camposNoLaudo.isEmpty()) {
                dadosMedia.setMotivo("Não foi possível conferir, pois nenhum campo de resultado anterior foi encontrado no resultado.");
                return null;
            }
            int scale = 0;

            for (Map.Entry<String, String> campoNoLaudo : camposNoLaudo.entrySet()) {
                // Field names are lowercased, so component lookups and result keys are by
                // lowercase name.
                String campo = campoNoLaudo.getValue().toLowerCase();
                if (campo.equalsIgnoreCase("dataResultado") || listaCamposProcessados.containsKey(campo)) {
                    continue;
                }
                ComponenteEditor editor = null;
                if (componentes.containsKey(campo)) {
                    Componente c = componentes.get(campo);
                    // Only editor components flagged for previous results are averaged. Every
                    // other field is skipped silently.
                    if (!c.getResultadoAnterior()) {
                        continue;
                    }
                    if (c instanceof ComponenteEditor) {
                        editor = (ComponenteEditor) c;
                    }
                }
                if (editor == null) {
                    continue;
                }

                BigDecimal valorResAnterior = new BigDecimal(0);
                int contaResultadoAnterior = 0;
                List<ResultadoAnterior> resultadosAnterior = new ArrayList<>();

                // Sorting newest first reorders the caller's list in place. It repeats for every
                // field but always gives the same order.
                Collections.sort(anteriores, (ResultadoAnterior a1, ResultadoAnterior a2) -> a2.getDataHora().compareTo(a1.getDataHora()));

                if (anteriores != null) {
                    int contadorIndex = anteriores.size() - qtdeResultadoAnterior;
                    for (int i = 0; i < qtdeResultadoAnterior; i++) {
                        contaResultadoAnterior++;
                        if (anteriores.size() > contadorIndex) {
                            ResultadoAnterior resAnterior = anteriores.get(i);
                            String valor = null;
                            // The value is read first from the element whose tagResultado
                            // attribute matches the editor's tag. It falls back to the element
                            // named after the field.
                            if (!Funcoes.textoVazio(editor.getTagResultado()) && !editor.getTagResultado().equalsIgnoreCase("null")) {
                                valor = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(), editor.getTagResultado().toLowerCase(), resAnterior.getResultado());
                            }
                            if (Funcoes.textoVazio(valor)) {
                                valor = StringUtil.getValor(resAnterior.getResultado(), campo);
                            }

                            DadosConferenciaAutomatica conferencia = new DadosConferenciaAutomatica();
                            conferencia.setCampo(campo);
                            conferencia.setTipoCalculo(tipoCalculo);
                            conferencia.setTagResultado(editor.getTagResultado());
                            conferencia.setQtdeResultadoAnterior(qtdeResultadoAnterior);

                            // A non-numeric value stops this field. It is still stored with a
                            // motivo, which counts it as processed and keeps it out of the
                            // averaging.
                            if (!Funcoes.isNumeric(valor)) {
                                conferencia.setMotivo("A média não pode ser calculada pois o valor não é numérico");
                                listaCamposProcessados.put(campo.toLowerCase(), conferencia);
                                break;
                            }
                            // The value kept for the history is the one after
                            // Funcoes.limpaDecimal, the same text that is summed.
                            valor = Funcoes.limpaDecimal(valor);
                            valorResAnterior = valorResAnterior.add(new BigDecimal(valor));
                            String dataResAnt = StringUtil.getValor(resAnterior.getResultado(), "dataResultado");
                            String horaResAnt = StringUtil.getValor(resAnterior.getResultado(), "horaResultado");
                            String reqResAnt = StringUtil.getValor(resAnterior.getResultado(), "requisicao");
                            // Date and time must parse as "dd/MM/yyyy HH:mm".
                            resultadosAnterior.add(new ResultadoAnterior(Integer.parseInt(reqResAnt), valor, Funcoes.stringToDate("dd/MM/yyyy HH:mm", String.format("%s %s", dataResAnt, horaResAnt))));

                            // The mean is built only after the last of qtdeResultadoAnterior
                            // values has been added. With 10, 12 and 14 the sum is 36 and the mean
                            // is 12.
                            if (!listaCamposProcessados.containsKey(campo) && (contaResultadoAnterior == qtdeResultadoAnterior)) {

                                scale = calcularScalePelaMascara(componentes, campo);
                                // DECIMAL64 is needed because an exact quotient may not terminate.
                                // For example, 10/3 would throw ArithmeticException without a
                                // MathContext.
                                valorResAnterior = valorResAnterior.divide(new BigDecimal(qtdeResultadoAnterior), MathContext.DECIMAL64);
                                String percVariacao = Funcoes.limpaDecimal(editor.getPercentualDeVariacao().getPercentualVariacao());
                                // Dividing by 100 always terminates, so no MathContext is needed.
                                // Example: a mean of 12 with 10 percent gives 1.2, so the band is
                                // 10.8 to 13.2.
                                BigDecimal valorPercVariacao = valorResAnterior.divide(new BigDecimal(100)).multiply(new BigDecimal(percVariacao));
                                BigDecimal acresPercVariacao = valorResAnterior.add(valorPercVariacao);
                                BigDecimal subtPercVariacao = valorResAnterior.subtract(valorPercVariacao);

                                conferencia.setMedia((valorResAnterior));
                                conferencia.setMediaAcrescimoPercentualVariacao(acresPercVariacao);
                                conferencia.setMediaSubtracaoPercentualVariacao(subtPercVariacao);
                                conferencia.setPercentualVariacao(editor.getPercentualDeVariacao().getPercentualVariacao());
                                conferencia.addAnteriores(resultadosAnterior);

                                listaCamposProcessados.put(campo.toLowerCase(), conferencia);
                            }
                        }
                    }
                }
            }

            // When no field could be processed, the motivo is set but an empty map is returned,
            // not null.
            if (Funcoes.textoVazio(dadosMedia.getMotivo()) && listaCamposProcessados.size() == 0) {
                dadosMedia.setMotivo("Não foi possível conferir, pois não há campos no resultado anterior que satisfaçam os campos do layout atual.");
            }

            return listaCamposProcessados;
        } else {
            dadosMedia.setMotivo("Não foi possível conferir, pois nenhum resultado anterior foi encontrado.");
            return null;
        }
       
    }

    private static int calcularScalePelaMascara(Map<String, Componente> componentes, String nomeCampo) {
        return calcularScalePelaMascara(componentes.get(nomeCampo));
    }

    /**
     * Scale is the number of characters after the last comma of the mask: "##0,00" gives 2. A
     * component that is not a Campo, or a mask without a comma, gives 0.
     */
    private static int calcularScalePelaMascara(Componente componente) {
        int scale = 0;
        if (componente instanceof Campo) {
            Campo campo = (Campo) componente;
            String mascara = campo.getMascara();
            if (mascara.contains(",")) {
                String[] separados = campo.getMascara().split(",");
                scale = separados[separados.length - 1].length();
            }

        }
        return scale;
    }

}
