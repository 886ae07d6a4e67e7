package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.componente.AbstractComponente;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.resultados.DadosConferenciaAutomatica;
import evtevex.laboratorio.resultados.ResultadoAnterior;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementar lógicas para um exame.
 */
public class ExameUtil {

    /**
     * Checks each result field against the average of previous results and/or its normal values.
     * It appends a log entry per checked field, stores the result on interfaceexamerequisicao, and
     * returns whether every checked field passed.
     */
    public static boolean validarResultadoDeConferenciaAutomatica(String fil_codigo, String req_codigo, String pac_codigo, String exa_codigo, String mco_codigo, String mco_codigoReal, String int_codigo, Resultado valores) {
        String parametros = StringUtil.getValor(valores.getResultado(), "parametros");
        String xml = StringUtil.getValor(parametros, "conferenciaAutomatica");
        String tipoCalculo = StringUtil.getValor(xml, "tipoCalculo");
        DadosConferenciaAutomatica media = new DadosConferenciaAutomatica();
        try {
            // A failed methodology lookup is ignored. The method shown in the log then falls back
            // to mco_codigoReal.
            MetodologiaVO met = (MetodologiaVO) new MetodologiaService().getVO(fil_codigo, mco_codigoReal);
            media.setMetodo(met.getCodigo() + " - " + met.getDescricao());
        } catch (Exception e) {
        }
        HashMap<String, DadosConferenciaAutomatica> dadosConferencia = null;
        boolean isCalculouMedia = false;
        // The assignment inside the condition sets isCalculouMedia only for the three types that
        // use an average. With plain "Valores normais", no previous results are fetched and
        // dadosConferencia stays null.
        if (isCalculouMedia = (tipoCalculo.equalsIgnoreCase("Média")
                || tipoCalculo.equalsIgnoreCase("Valores normais e média")
                || tipoCalculo.equalsIgnoreCase("Valores normais ou média"))) {
            dadosConferencia = calculaMediaResultadoAnteriores(fil_codigo, req_codigo, pac_codigo, exa_codigo, mco_codigo, mco_codigoReal, valores.getResultado(), media);
        }
        Map<String, Componente> comps = getComponents(valores.getResultado());
        List<Component> componentes = valores.getComponentes();
        StringBuilder log = new StringBuilder();
        ArrayList<Boolean> camposValidados = new ArrayList<Boolean>();
        boolean isCampoValidado;
        BigDecimal valorResultado;
        for (String key : comps.keySet()) {
            valorResultado = new BigDecimal(0);
            isCampoValidado = false;
            Componente comp = comps.get(key);
            // A field is checked when no average was calculated, when it is marked to use previous
            // results, or when it is an Expressao with conferência automática "Sim".
            if (!isCalculouMedia
                    || (comp.getResultadoAnterior())
                    || (comp instanceof Expressao && ((Expressao) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim"))) {

                media.setCampo(comp.getNome());
                media.setTipoCalculo(tipoCalculo);
                if (Funcoes.textoVazio(media.getMetodo())) {
                    media.setMetodo(mco_codigoReal);
                }
                boolean confAutomatica = (comp instanceof Campo && ((Campo) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim")
                        || (comp instanceof Expressao && ((Expressao) comp).getConferenciaAutomatica().equalsIgnoreCase("Sim")));
                // Sem média calculada para o campo: registra no log como não conferido
                if (!tipoCalculo.equalsIgnoreCase("Valores normais ou média")
                        && ((dadosConferencia == null && isCalculouMedia)
                        || (dadosConferencia != null && !dadosConferencia.containsKey(comp.getNome().toLowerCase()) && confAutomatica))) {
                    // isCampoValidado is still false here, so the field is logged as not
                    // conferred. An empty typed value is logged as "0".
                    montaLogConferenciaAutomatica(isCampoValidado, media, log, (!Funcoes.textoVazio(comp.getValorResultado()) ? comp.getValorResultado() : "0"), comp);
                    if (confAutomatica) {
                        camposValidados.add(isCampoValidado);
                    }
                    continue;
                }
                if (dadosConferencia != null) {
                    // When averages exist, each field uses its own entry, keyed by the lowercased
                    // field name. A field with no entry gets a fresh object, so it keeps no data
                    // from the previous field.
                    media = dadosConferencia.get(comp.getNome().toLowerCase());
                    if (media == null) {
                        media = new DadosConferenciaAutomatica();
                        media.setCampo(comp.getNome());
                        media.setTipoCalculo(tipoCalculo);
                    }
                }

                // This is zero unless the field holds a numeric value. It is never null here.
                valorResultado = getValorResultadoExpressao(valorResultado, comp);

                Component c = null;
                boolean isValidaCampo = confAutomatica;
                for (Component com : componentes) {
                    // Screen components are matched to fields by name, ignoring case. Only the
                    // first match is used.
                    if (com.getName().toLowerCase().equalsIgnoreCase(comp.getNome())) {
                        CampoDigitacao campo;
                        ExpressaoDigitacao expressao;
                        c = com;
                        if (tipoCalculo.equalsIgnoreCase("Valores normais ou média")
                                || tipoCalculo.equalsIgnoreCase("Valores normais")
                                || tipoCalculo.equalsIgnoreCase("Valores normais e média")) {
                        	 if (com instanceof CampoDigitacao
                                     && (campo = (CampoDigitacao) com) != null
                                     && campo.getDono() instanceof Campo) {
                                 isValidaCampo = ((Campo) campo.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                                 media.setValoresNormais(campo.getValoresNormais());
                             }

                             if (com instanceof ExpressaoDigitacao
                                     && (expressao = (ExpressaoDigitacao) com) != null
                                     && expressao.getDono() instanceof Componente) {
                                 isValidaCampo = ((Expressao) expressao.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                                 media.setValoresNormais(expressao.getValoresNormais());
                             }

                            if (com instanceof TextoEstatico) {
                                isValidaCampo = false;
                            }

                            if (isValidaCampo && !tipoCalculo.equalsIgnoreCase("Média")) {
                                if (Funcoes.textoVazio(media.getValoresNormais())) {
                                    media.setMotivo("Não foi possível conferir automaticamente, pois não existe valores normais configurados.");
                                }
                            } else {
                                media.setMotivo("Campo não configurado para conferência automática.");
                            }
                        }
                        break;
                    }
                }

                // Fields outside conferência count as passed but are not added to camposValidados.
                // Only checked fields decide the outcome.
                if (!isValidaCampo) {
                    isCampoValidado = true;
                } else if (isValidaCampo && valorResultado != null) {
                    // c is still null when no screen component has the field's name.
                    isCampoValidado = validaResultadoTipoCalculo(c, valorResultado, media, comp);
                    montaLogConferenciaAutomatica(isCampoValidado, media, log, (!Funcoes.textoVazio(comp.getValorResultado()) ? comp.getValorResultado() : "0"), comp);
                }

                if (media != null && isValidaCampo) {
                    camposValidados.add(isCampoValidado);
                }
            }
        }
        // An exam with no field under conferência automática is never validated. A single false
        // among the checked fields also fails the whole exam.
        boolean isValidado = !camposValidados.isEmpty() && !camposValidados.contains(false);

        // The log is always appended, whether or not the exam was validated.
        gravaLogConferenciaAutomatica(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo, log.toString(), isValidado);
        return isValidado;
    }

    /**
     * Returns valorResultado unchanged unless the component is not an Expressao, or is an
     * Expressao that uses previous results. A comma decimal separator is accepted, so "12,5"
     * becomes 12.5. Non-numeric text leaves the input value in place.
     */
    private static BigDecimal getValorResultadoExpressao(BigDecimal valorResultado, Componente comp) {
        if ((comp instanceof AbstractComponente
                && !(comp instanceof Expressao))
                || (comp instanceof Expressao && ((Expressao) comp).getResultadoAnterior())) {
            if (!Funcoes.textoVazio(comp.getValorResultado())) {
                String valor = comp.getValorResultado().replace(',', '.');
                if (Funcoes.isNumeric(valor)) {
                    valorResultado = new BigDecimal(valor);
                }
            }
        }
        return valorResultado;
    }

    /**
     * Only the normal-values types change isValidaCampo. For any other type the argument is
     * returned as given. TextoEstatico and DadosDigitacao components are never checked.
     */
    private static boolean validaCamposValoresNormais(String tipoCalculo, DadosConferenciaAutomatica media, boolean isValidaCampo, Component com) {
        if (tipoCalculo.equalsIgnoreCase("Valores normais")
                || tipoCalculo.equalsIgnoreCase("Valores normais")
                || tipoCalculo.equalsIgnoreCase("Valores normais e média")) {
            ExpressaoDigitacao expressao;
            CampoDigitacao campo;
            if (com instanceof CampoDigitacao
                    && (campo = (CampoDigitacao) com) != null
                    && campo.getDono() instanceof Campo) {
                isValidaCampo = ((Campo) campo.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                media.setValoresNormais(campo.getValoresNormais());
            }

            if (com instanceof ExpressaoDigitacao
                    && (expressao = (ExpressaoDigitacao) com) != null
                    && expressao.getDono() instanceof Componente) {
                isValidaCampo = ((Expressao) expressao.getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim");
                media.setValoresNormais(expressao.getValoresNormais());
            }

            if (com instanceof TextoEstatico || com instanceof DadosDigitacao) {
                isValidaCampo = false;
            }

            if (isValidaCampo && !tipoCalculo.equalsIgnoreCase("Média")) {
                if (Funcoes.textoVazio(media.getValoresNormais())) {
                    media.setMotivo("Não foi possível conferir automaticamente, pois não existe valores normais configurados.");
                }
            } else {
                media.setMotivo("Campo não configurado para conferência automática.");
            }
        }
        return isValidaCampo;
    }

    /**
     *
     * @param filCodigo Código da filial
     * @param reqCodigo Código da requisição
     * @param exaCodigo Código do exame
     * @param mcoCodigo Código da metodologia do exame
     * @param int_codigo Código do sequencial para identificar a interface
     * @param logExtra Texto extra para o log de validação do exame.
     */
    public static void removeConferenciaAutomatica(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String int_codigo, String logExtra) {
        // logExtra starts the entry. The removal is stamped with the time and the current login.
        StringBuilder log = new StringBuilder(logExtra);
        log.append("Data/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
        log.append(".\nRemovido validação do exame pelo usuário ").append(Variaveis.login).append("\n=================\n");
        // Writing false clears the validation flag while keeping the earlier log lines.
        gravaLogConferenciaAutomatica(filCodigo, reqCodigo, exaCodigo, mcoCodigo, int_codigo, log.toString(), false);
    }

    /**
     * Appends log to ier_logconfautomatica and sets ier_confautomatica for one exam on one
     * interface.
     */
    public static void gravaLogConferenciaAutomatica(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo, String log, boolean isValidado) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
        where.append("   and req_codigo = ").append(StringUtil.textoDBEscape(req_codigo));
        where.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo)).append(" ");
        where.append("   and mco_codigo = ").append(StringUtil.textoDBEscape(mco_codigo));
        where.append("   and int_codigo = ").append(StringUtil.textoDBEscape(int_codigo));
        try {
            // coalesce keeps a null log from making the whole concatenation null. Each call
            // appends to the existing log instead of replacing it.
            buf.append("update interfaceexamerequisicao set ier_logconfautomatica = coalesce(ier_logconfautomatica, '')||");
            buf.append(StringUtil.textoDBEscape(log));
            // The boolean is written as a true/false literal, so a later call can clear a previous
            // validation.
            buf.append(" , ier_confautomatica = ").append(isValidado);
            buf.append(where);
            Conexao.executeUpdate(fil_codigo, st, buf.toString());
        } catch (SQLException e) {
            // Errors are shown to the user and not rethrown. The caller cannot tell whether the
            // update happened.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar o log de conferência automática.\n" + e.getMessage(), e.getStackTrace());
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Copies the interface's conferência result into examerequisicaoresultado and examerequisicao.
     */
    public static void atualizaDadosConferenciaAutomatica(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
        atualizaDadosConferenciaAutomaticaPerformance(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo);
    }

    public static void atualizaDadosConferenciaAutomaticaPerformance(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
        Statement st = Conexao.getStatement();
        // coalesce turns a null flag into false. Only the first matching row is copied.
        StringBuilder buf = new StringBuilder("select coalesce(ier_confautomatica, false) as ier_confautomatica, ier_logconfautomatica from interfaceexamerequisicao");
        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
        where.append("   and req_codigo = ").append(StringUtil.textoDBEscape(req_codigo));
        where.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo)).append(" ");
        where.append("   and mco_codigo = ").append(StringUtil.textoDBEscape(mco_codigo));
        // int_codigo is added only to the select. The shared where clause has no int_codigo
        // filter, so the two updates below hit every row for the filial, requisição, exame and
        // metodologia, whatever the interface.
        buf.append(where).append("   and int_codigo = ").append(StringUtil.textoDBEscape(int_codigo));
        try {
            ResultSet rs = Conexao.executeQueryPerformance(st, buf);
            if (rs.next()) {
                boolean conferidoAutomaticamente = rs.getBoolean("ier_confautomatica");
                buf.setLength(0);
                // Both columns are read from rs before the first update runs on the same
                // Statement. Under JDBC, executing again on a Statement closes its open ResultSet.
                buf.append("update examerequisicaoresultado set ert_logconfautomatica = ").append(StringUtil.textoDBEscape(rs.getString("ier_logconfautomatica")));
                buf.append(where);
                Conexao.executeUpdatePerformance(fil_codigo, st, buf.toString());
                buf.setLength(0);
                buf.append("update examerequisicao set exr_confautomatica = ").append(conferidoAutomaticamente);
                buf.append(where);
                Conexao.executeUpdatePerformance(fil_codigo, st, buf.toString());
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar o log de conferência automática.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Appends one entry per field, ended by a separator line. The motivo appears only for fields
     * that were not conferred.
     */
    private static void montaLogConferenciaAutomatica(boolean isValidado, DadosConferenciaAutomatica calculo, StringBuilder log, String valorResultado, Componente comp) {
        log.append("Campo: ").append(calculo.getCampo());
        log.append(".\nTag de resultado: ").append(Funcoes.textoVazio(calculo.getTagResultado()) ? "Não configurada" : calculo.getTagResultado());
        log.append(".\nData/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
        log.append(".\nTipo cálculo: ").append(calculo.getTipoCalculo());
        log.append(".\nParâm. Utiliza metodologia ao buscar resultados anteriores: ").append(ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior() ? "Sim" : "Não");
        if (!Funcoes.textoVazio(calculo.getMetodo())) {
            log.append(".\nMétodo: ").append(calculo.getMetodo());
        }
        // Normal values are left out of the log when the calculation type is only the average.
        if (!calculo.getTipoCalculo().equalsIgnoreCase("Média")) {
            log.append(".\nValores normais: ").append(Funcoes.textoVazio(calculo.getValoresNormais()) ? "Não configurados" : calculo.getValoresNormais());
        }
        adicionarNoLogValoresDeCalculoNaoNormais(calculo, log, comp);
        log.append(".\nValor digitado: ").append(valorResultado);
        log.append(".\nConferido: ").append(isValidado ? "SIM" : "NÃO");
        if (!isValidado && !Funcoes.textoVazio(calculo.getMotivo())) {
            log.append(".\nMotivo: ").append(calculo.getMotivo());
        }
        log.append("\n=================\n");
    }

    private static void adicionarNoLogValoresDeCalculoNaoNormais(DadosConferenciaAutomatica calculo, StringBuilder log, Componente comp) {
        // Average, range and previous results are logged for every type except plain "Valores
        // normais".
        if (!calculo.getTipoCalculo().equalsIgnoreCase("Valores normais")) {
            int decimaisMascara = calcularCasasDecimaisMascara(comp);
            if (!calculo.getAnteriores().isEmpty()) {
                log.append(".\nResultados utilizado para o cálculo:");
                for (ResultadoAnterior resAnt : calculo.getAnteriores()) {
                    log.append(".\n").append(resAnt.toString());
                }
            }
            if (calculo.getMedia() != null) {
                // Values are truncated, not rounded, to the mask's decimals. For example, 4.567
                // with mask "0,00" is logged as 4.56.
                log.append(".\nMédia: ").append(Funcoes.formataDecimal(calculo.getMedia().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara));
            }
            if (calculo.getMediaAcrescimoPercentualVariacao() != null
                    && calculo.getMediaSubtracaoPercentualVariacao() != null) {
                log.append(".\nVariação: ").append(calculo.getPercentualVariacao()).append("% - ");
                log.append(Funcoes.formataDecimal(calculo.getMediaSubtracaoPercentualVariacao().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara)).append(" a ");
                log.append(Funcoes.formataDecimal(calculo.getMediaAcrescimoPercentualVariacao().setScale(decimaisMascara, BigDecimal.ROUND_DOWN).doubleValue(), decimaisMascara));
            }
            if (calculo.getQtdeResultadoAnterior() > 0) {
                log.append(".\nQtde. Resultados Anteriores: ").append(calculo.getQtdeResultadoAnterior());
            }
        }
    }

    /**
     * Counts the characters after the last comma of the mask. For example, "999,99" gives 2. No
     * mask or no comma gives 0.
     */
    private static int calcularCasasDecimaisMascara(Componente comp) {
        String mascara = "";
        if (comp instanceof CampoDigitacao) {
            mascara = ((CampoDigitacao) comp).getMascara();
        } else if (comp instanceof Campo) {
            mascara = ((Campo) comp).getMascara();
        }

        int decimaisMascara = 0;
        if (!Funcoes.textoVazio(mascara) && mascara.contains(",")) {
            String[] mascaraSeparada = mascara.split(",");
            decimaisMascara = mascaraSeparada[mascaraSeparada.length - 1].length();
        }
        return decimaisMascara;
    }
}
