/*
 * Builds and prints the soroteca tube request report, with one row per requested tube together
 * with its request, sector, requisition and patient. imprimir assembles a parameterised SQL query
 * and fills parametros in the same order as its placeholders. The rows are copied into a
 * ModeloGridTable by the aliases listed in campos, and the layout XML is read from
 * relatoriosistema under the access module code. Gerador then renders that layout over the model
 * as a preview. The filter screen prints by its filters and shows the preview inside panelCentro,
 * while imprimirPressionado(String) prints a single request by its code and ignores the filters.
 */
package evtevex.laboratorio.relatorios.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relatório das solicitações de tubos da soroteca (tela Solicitar Tubos): cada linha é um tubo
 * solicitado, com a solicitação, o setor, a requisição e o paciente. Pela tela de solicitação
 * imprime uma solicitação só (imprimirPressionado(codigo)).
 */
public class RelatorioSolicitarTubo extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys name the filter widgets and are reused as variable names in the map passed to the
     * layout, so a layout variable must match one of these texts.
     */
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_ENTREGUES = "filtroEntregues";
    private static final String FILTRO_CANCELADAS = "filtroCanceladas";
    private static final String FILTRO_SOLICITACAO = "filtroSolicitacao";

    /**
     * imprimir reads each column with rs.getObject by these names, so every entry must be a select
     * alias in the query. The array order is also the column order of the grid model and the field
     * list given to the report configurator.
     */
    private static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoSolicitacao", "dataHoraSolicitacao", "codigoUsuarioSolicitacao", "codigoSetor", "descricaoSetor",
        "dataHoraEntrega", "codigoUsuarioEntrega", "dataHoraCancelamento", "codigoUsuarioCancelamento",
        "codigoFilialTubo", "codigoRequisicao", "codigoRecipiente", "codigoExame", "descricaoExame",
        "codigoMaterial", "codigoEstante", "nomePaciente"
    });

    /**
     * Tela do menu, com os filtros.
     */
    public RelatorioSolicitarTubo(boolean mostrarFiltros) {
        montaBarraDescricao("Relatório de Solicitação de Tubos",
                "Listagem dos tubos solicitados à soroteca",
                "relatorios/rel_soroteca_tubos.jpg");
        adicionaRelatorioListener(this);
        if (mostrarFiltros) {
            // The sector lookup lists only the default filial's sectors. Column 0 (set_codigo) is
            // what getSelecionadosFiltro(FILTRO_SETOR, 0) later reads back for the in-list.
            adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", " fil_codigo = " + Variaveis.filialPadrao, 1,
                    new String[]{"set_codigo", "set_descricao", "set_sigla"},
                    new String[]{"Código", "Descrição", "Sigla"},
                    new int[]{70, 0, 30});
            adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
            adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
            adicionaFiltroCheck(FILTRO_ENTREGUES, "Incluir entregues", false);
            adicionaFiltroCheck(FILTRO_CANCELADAS, "Incluir canceladas", false);
        }
        // The access code also serves as the rel_codigo key for the layout lookup in imprimir, so
        // changing it means the layout must be registered under the new value.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Sem tela: usado para imprimir uma solicitação pelo código.
     */
    public RelatorioSolicitarTubo() {
        // Without filters the screen has no filter widgets, so it can only be used through
        // imprimirPressionado(String).
        this(false);
    }

    @Override
    public void imprimirPressionado() {
        // The menu print uses the filters and embeds the preview in the screen.
        imprimir(null, true);
    }

    /**
     * Imprime só a solicitação informada, numa pré-visualização própria.
     */
    public void imprimirPressionado(String codigoSolicitacao) {
        // A blank code prints nothing and shows no message.
        if (Funcoes.textoVazio(codigoSolicitacao)) {
            return;
        }
        imprimir(codigoSolicitacao, false);
    }

    /**
     * With a code, only that request is selected and the filters are skipped. With usarFiltros,
     * the filter values narrow the query. With neither, only the default filial restricts the
     * rows.
     */
    private void imprimir(String codigoSolicitacao, boolean usarFiltros) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        List<Object> parametros = new ArrayList<Object>();
        PreparedStatement ps = null;
        PreparedStatement psRelatorio = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select sso.sso_codigo as codigoSolicitacao ");
            buf.append("       ,sso.sso_datahora as dataHoraSolicitacao ");
            buf.append("       ,sso.usr_codigo as codigoUsuarioSolicitacao ");
            buf.append("       ,sso.set_codigo as codigoSetor ");
            buf.append("       ,setor.set_descricao as descricaoSetor ");
            buf.append("       ,sso.sso_datahoraentrega as dataHoraEntrega ");
            buf.append("       ,sso.usr_codentrega as codigoUsuarioEntrega ");
            buf.append("       ,sso.sso_datahoracancelamento as dataHoraCancelamento ");
            buf.append("       ,sso.usr_codcancelamento as codigoUsuarioCancelamento ");
            buf.append("       ,tub.fil_kodigo as codigoFilialTubo ");
            buf.append("       ,tub.req_codigo as codigoRequisicao ");
            buf.append("       ,tub.rec_kodigo as codigoRecipiente ");
            buf.append("       ,tub.exa_codigo as codigoExame ");
            buf.append("       ,exa.exa_descricao as descricaoExame ");
            buf.append("       ,tub.mco_codigo as codigoMaterial ");
            buf.append("       ,tub.ett_codigo as codigoEstante ");
            buf.append("       ,pac.pac_nome as nomePaciente ");
            buf.append("       ,filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("   from solicitarsoroteca sso ");
            buf.append("   join solicitarsorotecatubo tub on sso.fil_codigo = tub.fil_codigo and sso.sso_codigo = tub.sso_codigo ");
            buf.append("   left join setores setor on sso.fil_codigo = setor.fil_codigo and sso.set_codigo = setor.set_codigo ");
            buf.append("   left join exames exa on tub.fil_kodigo = exa.fil_codigo and tub.exa_codigo = exa.exa_codigo ");
            buf.append("   left join requisicao req on tub.fil_kodigo = req.fil_codigo and tub.req_codigo = req.req_codigo ");
            buf.append("   left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            buf.append("   left join filiais_postocoleta filial on sso.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The filial is always the first bound value, and each later condition adds its values
            // right after its own placeholders, so parametros stays aligned with the question
            // marks.
            buf.append("  where sso.fil_codigo = ? ");
            parametros.add(Variaveis.filialPadrao);

            String[] setor = null;
            if (codigoSolicitacao != null) {
                buf.append(" and sso.sso_codigo = ? ");
                parametros.add(codigoSolicitacao);
            } else if (usarFiltros) {
                // A null selection adds no sector condition. Three selected codes, for example,
                // append "in (?, ?, ?)" and three values.
                setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
                if (setor != null) {
                    buf.append(" and sso.set_codigo in (");
                    for (int i = 0; i < setor.length; i++) {
                        buf.append(i > 0 ? ", ?" : "?");
                        parametros.add(setor[i]);
                    }
                    buf.append(")");
                }
                // Dates that fail verificaData are skipped. Valid ones are compared as yyyy-MM-dd
                // text against the date part of sso_datahora, and both ends are inclusive.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append(" and cast(sso.sso_datahora as date) >= ? ");
                    parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and cast(sso.sso_datahora as date) <= ? ");
                    parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                }
                // Both checkboxes start unchecked, so by default only requests that are neither
                // delivered nor cancelled are listed.
                if (!getFiltroCheck(FILTRO_ENTREGUES)) {
                    buf.append(" and sso.sso_datahoraentrega is null ");
                }
                if (!getFiltroCheck(FILTRO_CANCELADAS)) {
                    buf.append(" and sso.sso_datahoracancelamento is null ");
                }
            }
            // Ordering by request first keeps all tubes of one request together in the printout.
            buf.append(" order by sso.sso_codigo, tub.req_codigo, tub.rec_kodigo ");

            ps = Conexao.getPreparedStatement(buf.toString());
            for (int i = 0; i < parametros.size(); i++) {
                // O banco resolve o tipo de cada valor (código, data)
                ps.setObject(i + 1, parametros.get(i), Types.OTHER);
            }
            ResultSet rs = Conexao.executeQuery(ps);
            // The first rs.next() both tests for rows and moves to the first one, which is why the
            // copy below is a do-while: a plain while loop would drop that first row.
            if (!rs.next()) {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                // The print button is turned back on on every path that ends without a preview, so
                // the user can try again.
                habilitaBotaoImprimir(true);
                return;
            }
            ModeloGridTable modelo = new ModeloGridTable(campos);
            do {
                Object[] linha = new Object[campos.length];
                for (int i = 0; i < campos.length; i++) {
                    linha[i] = rs.getObject(campos[i]);
                }
                modelo.addLine(linha);
            } while (rs.next());

            // The layout XML is read from relatoriosistema by the access module code.
            psRelatorio = Conexao.getPreparedStatement("select rel_xml from relatoriosistema where rel_codigo = ?");
            psRelatorio.setLong(1, getModuloAcesso());
            rs = Conexao.executeQuery(psRelatorio);
            if (rs.next()) {
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                // Only the filter screen places the preview in panelCentro and, when it closes,
                // clears the panel and re-enables printing. The print by code leaves the Gerador
                // without a parent.
                if (usarFiltros) {
                    gerador.setPai(panelCentro);
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                }
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(1f);

                Map<String, Object> var = new HashMap<String, Object>();
                // The request code is always sent, as empty text when printing by filters. Sector
                // codes are joined with ", ", so {"3", "7"} becomes "3, 7", and no selection
                // becomes "".
                var.put(FILTRO_SOLICITACAO, codigoSolicitacao == null ? "" : codigoSolicitacao);
                if (usarFiltros) {
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_SETOR, setor == null ? "" : String.join(", ", setor));
                }
                gerador.executar(rs.getString("rel_xml"), modelo, var);
                panelCentro.revalidate();
            } else {
                Funcoes.mensagem(this, "Layout do relatório não cadastrado.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioSolicitarTubo");
            habilitaBotaoImprimir(true);
        } finally {
            // Both statements are closed here, including after the early return when there are no
            // rows.
            Conexao.fecharStatement(ps, psRelatorio);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Long.parseLong drops the leading zero, giving 890100400. getModuloConfigurar likewise gives
     * 890100401.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0890100400");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0890100401");
    }
}
