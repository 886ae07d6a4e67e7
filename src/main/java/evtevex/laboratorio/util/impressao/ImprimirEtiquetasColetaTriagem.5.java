package evtevex.laboratorio.util.impressao;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ImprimirEtiquetasColetaTriagem {

    private static String codigoConvenio;
    private static String codigoDestino;

    /**
     * Remove os caracteres '{', '}'; retorna "0" quando nao sobra nada.
     */
    private static String trataArrayTubo(ExameMaterial exameMaterial) {
        String tubos = exameMaterial.getRecipiente().toString().replaceAll("\\}", "").replaceAll("\\{", "");
        return !Funcoes.textoVazio(tubos) ? tubos : "0";
    }

    public static String getEtiquetasTermica(String filial, String requisicao, String usuario,
            int tipoEtiqueta) throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, usuario, false);
    }

    public static String getEtiquetasTermicaApoio(String filial, String requisicao, String usuario,
            boolean reimprimir) throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio",
                reimprimir, Impressao.CAMPOS_ETQ_APOIO, "F", usuario);
    }

    public static String getEtiquetasTermicaApoio(String filial, String requisicao, String usuario)
            throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio",
                true, Impressao.CAMPOS_ETQ_APOIO, "F", usuario);
    }

    public static String getEtiquetasTermicaApoio(String filial, String requisicao, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado)
            throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, null, null, "lay_tipoetqapoio",
                "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F", st1, st2, st3, usuario,
                atualizarCodigoApoiado, null, ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }

    public static String getEtiquetasTermicaApoio(String filial, String requisicao, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio) throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, null, null, "lay_tipoetqapoio",
                "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F", st1, st2, st3, usuario,
                atualizarCodigoApoiado, listExames, isEnviarEtiquetaComoApoio, false,
                ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }

    public static String getEtiquetasTermica(String filial, String requisicao, String[] exames,
            int[] materiais, String usuario, boolean reimprimir) throws Exception {
        return getEtiquetasTermica(filial, requisicao, exames, materiais, "lay_tipoetqcol",
                "lay_etqcol", reimprimir, Impressao.CAMPOS_ETQ_COLETA, "F", usuario);
    }

    public static String getEtiquetasTermica(String filial, String requisicao, String[] exames,
            int[] materiais, String campoTipo, String campoLayout, boolean reimprimir,
            String[] campos, String situacaoAdicional, String usuario) throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, Conexao.getStatement(), Conexao
                        .getStatement(), Conexao.getStatement(), usuario, ParametrosGerais
                        .getTipoExportacaoInterface(), ParametrosGerais
                        .isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }

    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, String tipoExportacaoInterface,
            boolean agruparEtiquetaPorQtde, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        return getEtiquetasTermica(isColetaWeb, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario,
                true, null, tipoExportacaoInterface, agruparEtiquetaPorQtde,
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, layoutPadrao, exportarInterface, agruparInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario);
    }

    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, String tipoExportacaoInterface, boolean agruparEtiquetaPorQtde,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        return getEtiquetasTermica(isColetaWeb, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario,
                atualizarCodigoApoiado, listExames, false, false, tipoExportacaoInterface,
                agruparEtiquetaPorQtde,
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, layoutPadrao, exportarInterface, agruparInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario);
    }

    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio, boolean gerarInterface, String tipoExportacaoInterface,
            boolean agruparEtiquetaPorQtde, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        String etiquetas = "";

        ModeloGridTable modeloDados = geraModeloDados(isColetaWeb, filial, requisicao, exames,
                materiais, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario, 1,
                atualizarCodigoApoiado, null, listExames,
                isEnviarEtiquetaComoApoio, imprimirEtiquetaTriagemSemMaterial,
                imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                agruparEtiquetaPorQtde, tipoExportacaoInterface, agruparInterface, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);

        if (modeloDados.getRowCount() > 0) {
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino,
                    st1, layoutPadrao);

            StringBuilder buf = new StringBuilder("");
            buf.delete(0, buf.length());
            buf.append("select ");
            buf.append(campoTipo);
            buf.append(", ");
            buf.append(campoLayout);
            buf.append(" from layout where fil_codigo = ");
            buf.append(filial);
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);
            ResultSet rsLayout = st1.executeQuery(buf.toString());
            if (rsLayout.next()
                    && !Funcoes.textoVazio(rsLayout.getString(campoLayout))) {
                String tipo = rsLayout.getString(campoTipo);
                if (tipo.equalsIgnoreCase("T")) {
                    ImpressaoTermica termica = new ImpressaoTermica();
                    termica.setDados(modeloDados);
                    etiquetas = termica.gerarEtiquetas(rsLayout.getString(campoLayout));
                }
                if (gerarInterface || exportarInterface == 1) {
                    ExportarInterface
                            .criaInterface(isColetaWeb, filial, requisicao, "etiquetacoleta", st1, st2,
                                    gerarInterface, tipoExportacaoInterface, agruparInterface);
                }
            }
            rsLayout.close();
        }
        return etiquetas;
    }

    public static List<Etiqueta> criaEtiqueta(boolean isColetaWeb, String filial, String requisicao, String[] exames,
            int[] materiais, boolean reimprimir, String situacaoAdicional, Statement statement,
            Statement stInserir, Statement statementTemporario, String usuario, int tipoEtiqueta, boolean atualizarCodigoApoiado, ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio, String codLabExterno, boolean agruparGuiasInterface, String parametroImprimirEtqTriagemSemMaterial,
            boolean parametroImprimirEtqColetaSemMaterial, boolean parametroImprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtiquetaPorQtde, String tipoExportacaoInterface, int agruparInterface,
            int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, boolean isImpressaoAutomatica) throws SQLException {

        return criaEtiqueta(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, statement, stInserir,
                statementTemporario, usuario, tipoEtiqueta, atualizarCodigoApoiado, listaExamesHPDirectNaoImprimir,
                listExames, isEnviarEtiquetaComoApoio, true, codLabExterno, false,
                agruparGuiasInterface, parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
                parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde,
                tipoExportacaoInterface, agruparInterface, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
    }

    private static String buscaTodosExamesRequisicao(String requisicao, String filial, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        StringBuilder exames = new StringBuilder();
        sql.append("Select exa_codigo, mco_codigo from examerequisicao where req_codigo IN(").append(requisicao).append(")");
        sql.append(" and fil_codigo = ").append(filial);
        ResultSet rs = st.executeQuery(sql.toString());
        while (rs.next()) {
            exames.append(" ").append(rs.getString("exa_codigo")).append(" ");
        }
        return exames.toString();
    }

    private static boolean exameRecoletaSolicitada(String requisicao, String filial, String material, String exame, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("Select ers_situacao from examerequisicaosituacoes where req_codigo IN(").append(requisicao).append(")");
        sql.append(" and fil_codigo = ").append(filial);
        sql.append(" and mco_codigo = ").append(material);
        sql.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("'");
        sql.append(" order by ers_datahora desc limit 2");
        ResultSet rs = st.executeQuery(sql.toString());
        while (rs.next()) {
            if (rs.getString("ers_situacao").equalsIgnoreCase("R")) {
                return true;
            }
        }
        return false;
    }

}
