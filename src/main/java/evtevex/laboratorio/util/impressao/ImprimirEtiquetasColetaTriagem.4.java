package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.ArrayListAgrupadorDados;
import evtevex.laboratorio.util.impressao.exame.DadosGrupoExame;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class ImprimirEtiquetasColetaTriagem {

    private static void imprimirEtiquetasHPDirect(String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String impressora, int tipoEtiqueta, boolean isColetaWeb, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
        ArrayList<DadosGrupoExame> listaDadosGrupoExame = getDadosGrupoExamesHPDirect(codigoFilial, codigoRequisicao, listaExamesHPDirect, tipoEtiqueta);

        for (DadosGrupoExame dadosGrupoExame : listaDadosGrupoExame) {
            if (dadosGrupoExame.getTipoImpressao().equalsIgnoreCase("C")) {
                Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
                gerador.setCopias(dadosGrupoExame.getQtdeEtiquetas());
                gerador.executar(dadosGrupoExame.getLayoutEtiqueta(), dadosGrupoExame.getModelo());
            } else if (dadosGrupoExame.getTipoImpressao().equalsIgnoreCase("T")) {
                ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
                termica.setDados(dadosGrupoExame.getModelo());
                for (int i = 0; i < dadosGrupoExame.getQtdeEtiquetas(); i++) {
                    termica.imprimir(dadosGrupoExame.getLayoutEtiqueta());
                }
            }
        }
    }

    private static ArrayList<DadosGrupoExame> getDadosGrupoExamesHPDirect(String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, int tipoEtiqueta) throws SQLException {
        /* Agrupa os exames por grupo de etiqueta */
        HashMap<String, ArrayList<ExameMaterial>> mapaExamesGrupo = new HashMap<String, ArrayList<ExameMaterial>>();
        String grupo;
        for (ExameMaterial exameMaterial : listaExamesHPDirect) {
            grupo = (Funcoes.textoVazio(exameMaterial.getEtiquetaArmazenada())) ? exameMaterial.getGrupo() : exameMaterial.getEtiquetaArmazenada();

            String grupoAux = grupo + "_" + exameMaterial.getCodigoLaboratorioExterno();
            if (mapaExamesGrupo.containsKey(grupoAux)) {
                ArrayList<ExameMaterial> aux = mapaExamesGrupo.get(grupoAux);
                aux.add(exameMaterial);
            } else {
                ArrayList<ExameMaterial> aux = new ArrayList<ExameMaterial>();
                aux.add(exameMaterial);
                mapaExamesGrupo.put(grupoAux, aux);
            }
        }

        ArrayList<DadosGrupoExame> listaDadosGrupoExame = new ArrayList<DadosGrupoExame>();
        for (String grupoAux : mapaExamesGrupo.keySet()) {
            /* Monta o modelo de dados */
            ModeloGridTable modelo = new ModeloGridTable(Impressao.CAMPOS_ETIQUETA_HP_DIRECT);

            Object[] linha = new Object[Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length];

            String campo;
            ArrayList<ExameMaterial> examesGrupo = mapaExamesGrupo.get(grupoAux);
            ExameMaterial exameMaterialAux = examesGrupo.get(0);
            /* Obtem o código da etiqueta */
            String etiquetaHPDirect = null;
            if (!Funcoes.textoVazio(exameMaterialAux.getEtiquetaArmazenada())) {
                etiquetaHPDirect = exameMaterialAux.getEtiquetaArmazenada();
            } else {
                Statement st = Conexao.getStatement();
                String sequencial = null;
                try {
                    sequencial = DBUtil.getSequencia(st, "labexterno_" + codigoFilial + "_" + exameMaterialAux.getCodigoLaboratorioExterno());
                } catch (SQLException e) {
                    throw new SQLException("Não foi possível obter o sequencial da etiqueta HP Direct. Filial = " + codigoFilial
                            + ", lab. externo = " + exameMaterialAux.getCodigoLaboratorioExterno() + ".\n" + e.getMessage());
                } finally {
                    Conexao.fecharStatement(st);
                }
                etiquetaHPDirect = "9" + Funcoes.preencheZero(exameMaterialAux.getCodigoProtocolo(), 5) + Funcoes.preencheZero(sequencial, 6);
            }

            /* Obtem as informações do grupo */
            ArrayListAgrupadorDados codigosExamesHPardini = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosExames = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosMateriais = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosRecipientes = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesExames = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesMateriais = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesRecipientes = new ArrayListAgrupadorDados();
            for (ExameMaterial aux : examesGrupo) {
                codigosExamesHPardini.add(aux.getCodigoExamePardini());
                codigosExames.add(aux.getCodigoExame());
                codigosMateriais.add(aux.getCodigoMaterial());
                descricoesExames.add(aux.getDescricaoExame());
                descricoesMateriais.add(aux.getDescricaoMaterial());
                /* Percorre todos os recipientes do array do exame */
                Array auxR = aux.getRecipiente();
                Object[] auxInt = (Object[]) auxR.getArray();
                for (Object recipiente : auxInt) {
                    codigosRecipientes.add(recipiente.toString());
                    descricoesRecipientes.add(getDescricaoRecipiente(codigoFilial, recipiente.toString()));
                }
            }

            for (int i = 0; i < Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length; i++) {
                campo = Impressao.CAMPOS_ETIQUETA_HP_DIRECT[i];
                if (campo.equalsIgnoreCase("codigoFilial")) {
                    linha[i] = codigoFilial;
                } else if (campo.equalsIgnoreCase("codigoRequisicao")) {
                    linha[i] = codigoRequisicao;
                } else if (campo.equalsIgnoreCase("nomePaciente")) {
                    linha[i] = listaExamesHPDirect.getNomePaciente();
                } else if (campo.equalsIgnoreCase("pedidoHPardini")) {
                    linha[i] = etiquetaHPDirect;
                } else if (campo.equalsIgnoreCase("codigoConveniadoHPardini")) {
                    linha[i] = exameMaterialAux.getCodigoProtocolo();
                } else if (campo.equalsIgnoreCase("pedidoConveniado")) {
                    linha[i] = codigoRequisicao;
                } else if (campo.equalsIgnoreCase("materialBiologico")) {
                    linha[i] = exameMaterialAux.getMaterialBiologico();
                } else if (campo.equalsIgnoreCase("conservante")) {
                    linha[i] = exameMaterialAux.getConservante();
                } else if (campo.equalsIgnoreCase("codigoExameHPardini")) {
                    linha[i] = codigosExamesHPardini.toString();
                } else if (campo.equalsIgnoreCase("codigoEtiquetaHPardini")) {
                    linha[i] = etiquetaHPDirect;
                } else if (campo.equalsIgnoreCase("codigoExame")) {
                    linha[i] = codigosExames.toString();
                } else if (campo.equalsIgnoreCase("descricaoExame")) {
                    linha[i] = descricoesExames.toString();
                } else if (campo.equalsIgnoreCase("codigoMaterial")) {
                    linha[i] = codigosMateriais.toString();
                } else if (campo.equalsIgnoreCase("descricaoMaterial")) {
                    linha[i] = descricoesMateriais.toString();
                } else if (campo.equalsIgnoreCase("codigoConvenio")) {
                    linha[i] = listaExamesHPDirect.getCodigoConvenio();
                } else if (campo.equalsIgnoreCase("fantasiaConvenio")) {
                    linha[i] = listaExamesHPDirect.getFantasiaConvenio();
                } else if (campo.equalsIgnoreCase("codigoPaciente")) {
                    linha[i] = listaExamesHPDirect.getCodigoPaciente();
                } else if (campo.equalsIgnoreCase("codigoRecipiente")) {
                    linha[i] = codigosRecipientes.toString();
                } else if (campo.equalsIgnoreCase("descricaoRecipiente")) {
                    linha[i] = descricoesRecipientes.toString();
                }
            }

            modelo.addLine(linha);

            DadosGrupoExame dadosGrupoExame = new DadosGrupoExame(exameMaterialAux.getGrupo());
            dadosGrupoExame.setModelo(modelo);
            dadosGrupoExame.setLayoutEtiqueta(exameMaterialAux.getXMLLayout());
            dadosGrupoExame.setTipoImpressao(exameMaterialAux.getTipoImpressao());

            /* Traz a maior quantidade entre os exames */
            int qtdeEtiquetas = 1;
            for (ExameMaterial aux : examesGrupo) {
                if (qtdeEtiquetas < aux.getQtdeEtiquetas()) qtdeEtiquetas = aux.getQtdeEtiquetas();
            }
            dadosGrupoExame.setQtdeEtiquetas(qtdeEtiquetas);

            listaDadosGrupoExame.add(dadosGrupoExame);

            gravaEtiquetaHPDirectExameRequisicao(codigoFilial, codigoRequisicao, examesGrupo, etiquetaHPDirect, tipoEtiqueta);
        }

        return listaDadosGrupoExame;
    }

    /**
     *
     * Responsável pela busca da descrição do recipiente
     */
    private static String getDescricaoRecipiente(String filial, String recipiente) {
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            ResultSet rs = Conexao.executeQuery(st, "select rec_descricao from recipientes where fil_codigo = " + filial + " and rec_codigo = " + recipiente);
            if (rs.next()) {
                retorno = rs.getString(1);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível buscar os recipientes para o tubo do HP Direct", e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     *
     * Responsável por buscar a quantidade para o recipiente
     */
    private static int getQtdeEtiquetas(String filial, String exame, String material, String recipiente, int tipoEtiqueta) {
        Statement st = Conexao.getStatement();
        int retorno = 1;
        try {
            StringBuilder sql = new StringBuilder("select ");

            if (isEtiquetaColeta(tipoEtiqueta)) {
                sql.append("rco_qtde from recipcoleta ");
            } else {
                sql.append("rtr_qtde from reciptriagem ");
            }
            sql.append(" where fil_codigo = ").append(filial);
            sql.append("   and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
            sql.append("   and mco_codigo = ").append(material);
            sql.append("   and rec_codigo = ").append(recipiente);

            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            if (rs.next()) {
                retorno = rs.getInt(1);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível buscar a quantidade dos recipientes para o tubo do HP Direct", e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     *
     * Responsável por registrar o histórico da impressão
     *
     * @throws SQLException
     */
    private static void gravarHistoricoImpressao(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, String tipoEtiqueta, String usuario) throws SQLException {
        StringBuilder buf = new StringBuilder();

        String timeStampAtual = Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date());

        buf.append("insert into examerequisicaoetiquetas(fil_codigo, req_codigo, exa_codigo, mco_codigo, exi_datahora, exi_tipoetiqueta, usr_codigo) values (");
        buf.append(codigoFilial).append(", ");
        buf.append(codigoRequisicao).append(", ");
        buf.append(StringUtil.textoDBEscape(codigoExame)).append(", ");
        buf.append(codigoMaterial).append(", ");
        buf.append("'" + timeStampAtual + "' , ");
        buf.append("'").append(tipoEtiqueta).append("', ");
        buf.append(StringUtil.textoDBEscape(usuario)).append(")");

        st.execute(buf.toString());
        if (IntegracaoUtil.isFilialParaIntegrar(st, codigoFilial)) {
            IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, buf.toString());
        }
    }

    /**
     * Grava a etiqueta do HP Direct nos exames da requisição
     *
     * @return boolean - Retorno booleano de sucesso ou falha da gravação.
     * @throws java.sql.SQLException
     */
    public static boolean gravaEtiquetaHPDirectExameRequisicao(String codigoFilial, String codigoRequisicao, ArrayList<ExameMaterial> listaExames, String etiqueta, int tipoEtiqueta) throws SQLException {
        StringBuilder buf = new StringBuilder();
        ExameMaterial exameMaterial;
        buf.append(" update examerequisicao ");
        buf.append("    set exr_codigoapoiado = ").append(StringUtil.textoDBEscape(etiqueta));
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        buf.append("    and (exa_codigo, mco_codigo) IN (");
        Statement st = Conexao.getStatement();
        for (int i = 0; i < listaExames.size(); i++) {
            exameMaterial = listaExames.get(i);
            if (i > 0) buf.append(",");
            buf.append("(").append(StringUtil.textoDBEscape(exameMaterial.getCodigoExame()));
            buf.append(",").append(exameMaterial.getCodigoMaterial()).append(")");

            gravarHistoricoImpressao(st, codigoFilial, codigoRequisicao, exameMaterial.getCodigoExame(), String.valueOf(exameMaterial.getCodigoMaterial()), (isEtiquetaColeta(tipoEtiqueta)) ? "C" : "T", Variaveis.login);

            /* Cria o registro de Exame X Requisição X Recipiente conforme o tipo de impressão */

            Integer[] guias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao, true);
            String requisicoes = StringUtil.implode(Arrays.asList(guias), ",");

            StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
            bui.append("where fil_codigo = ");
            bui.append(codigoFilial);
            bui.append(" and exa_codigo = '");
            bui.append(StringUtil.textoDB(exameMaterial.getCodigoExame()));
            bui.append("' and mco_codigo =  ");
            bui.append(exameMaterial.getCodigoMaterial());
            bui.append(" and req_codigo in ( ");
            bui.append(requisicoes);
            bui.append(") and (rec_codigo in(");
            bui.append(trataArrayTubo(exameMaterial));
            bui.append(") or rec_kodigo in( ");
            bui.append(trataArrayTubo(exameMaterial));
            bui.append(")); ");
            ResultSet result = null;
            try {
                result = st.executeQuery(bui.toString());
                if (result.next()) {
                    boolean naoExisteExameRecipiente = (result.getInt("contagem") <= 0);
                    String tipo = (isEtiquetaColeta(tipoEtiqueta)) ? "C" : "T";
                    Array aux = exameMaterial.getRecipiente();
                    Object[] auxInt = (Object[]) aux.getArray();
                    for (Object recipiente : auxInt) {
                        bui.delete(0, bui.length());
                        if (naoExisteExameRecipiente) {
                            bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
                            bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
                            bui.append(codigoFilial);
                            bui.append(", '");
                            bui.append(StringUtil.textoDB(exameMaterial.getCodigoExame()));
                            bui.append("', ");
                            bui.append(exameMaterial.getCodigoMaterial());
                            bui.append(", ");
                            bui.append(codigoRequisicao);
                            bui.append(", ");
                            bui.append(recipiente);
                            bui.append(", '").append(tipo).append("'");
                            bui.append(", ");
                            bui.append(String.valueOf(recipiente));
                            bui.append(", '");
                            bui.append(StringUtil.textoDB(etiqueta)).append("' ");
                            bui.append(")");
                        } else {
                            bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(StringUtil.textoDB(etiqueta)).append("' ");
                            bui.append("  where ");
                            bui.append("    fil_codigo = ").append(codigoFilial);
                            bui.append("    and exa_codigo = '").append(StringUtil.textoDB(exameMaterial.getCodigoExame())).append("' ");
                            bui.append("    and mco_codigo = ").append(exameMaterial.getCodigoMaterial());
                            bui.append("    and req_codigo = ").append(codigoRequisicao);
                            bui.append("    and rec_codigo = ").append(recipiente);
                            bui.append("    and ere_tipo = '").append(tipo).append("'");
                            bui.append("    and rec_kodigo = ").append(recipiente);
                        }
                        Conexao.execute(codigoFilial, st, bui.toString());
                    }
                }
            } finally {
                if (result != null) result.close();
            }
        }

        buf.append(") ");

        try {
            int qtde = Conexao.executeUpdate(codigoFilial, st, buf.toString());
            if (qtde == listaExames.size()) {
                Conexao.arquivaSQL();
                return true;
            } else {
                Conexao.anulaSQL();
                return false;
            }
        } catch (Exception e) {
            ArrayListAgrupadorDados<String> codigosExamesMateriais = new ArrayListAgrupadorDados<String>();
            for (ExameMaterial exameMaterial1 : listaExames) {
                codigosExamesMateriais.add(exameMaterial1.getCodigoExame() + "/" + exameMaterial1.getCodigoMaterial());
            }
            throw new SQLException("Não foi possível gravar o código da etiqueta HP Direct nos exames. Filial = " + codigoFilial + ", requisição = " + codigoRequisicao + ", exame/material = " + codigosExamesMateriais.toString() + ".\n" + e.getMessage());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

}
