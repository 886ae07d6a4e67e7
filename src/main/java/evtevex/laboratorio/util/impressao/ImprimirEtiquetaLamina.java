/*
 * Prints slide labels for the exams of a requisition, either for all of them or for one exam and
 * material. Both public entry points append a WHERE clause to the shared select and delegate to
 * the private imprimir. That method reads the label template and its type from the default layout
 * through getLayout, on a second statement. For each result row it builds a one-row model and
 * prints it as many times as quantidadeLaminas says. Type 'C' uses the report generator and type
 * 'T' uses the thermal printer.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImprimirEtiquetaLamina {

    /**
     * Returns the select without a WHERE clause, ready for callers to append one. The inner joins
     * mean an exam yields rows only when it has material settings, a sector with a slide
     * identifier and an examerequisicaolaminas row for that sector. A missing slide quantity comes
     * back as 0 through COALESCE.
     */
    private static String getSelect() {
        StringBuilder buf = new StringBuilder();
        buf.append(" select a.req_codigo as codigoRequisicao ");
        buf.append("       ,a.exa_codigo as codigoExame ");
        buf.append("       ,a.mco_codigo as codigoMaterial ");
        buf.append("       ,erl.erl_identificador as identificacaoLaminaExame ");
        buf.append("       ,COALESCE(emc.emc_quantidadelaminas, 0) as quantidadeLaminas ");
        buf.append("       ,mco.mco_descricao as descricaoMaterial ");
        buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
        buf.append("       ,exa.exa_descricao as descricaoExame ");
        buf.append("       ,set.set_descricao as descricaoSetor ");
        buf.append("       ,set.set_sigla as siglaSetor ");
        buf.append("       ,ide.ide_codigo as codigoIdentificador ");
        buf.append("       ,ide.ide_descricao as descricaoIdentificador ");
        buf.append("       ,ide.ide_sigla as siglaIdentificador ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_razaosocial as razaoSocialPaciente ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,con.con_codigo as codigoConvenio ");
        buf.append("       ,con.con_razao as razaoSocialConvenio ");
        buf.append("       ,con.con_fantasia as fantasiaConvenio ");
        buf.append("       ,filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        buf.append("   from examerequisicao a ");
        buf.append("   join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
        buf.append("   join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
        buf.append("   join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
        buf.append("   join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo ");
        buf.append("   join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
        buf.append("   join identificadorlamina ide on set.fil_codigo = ide.fil_codigo and set.ide_codigo = ide.ide_codigo ");
        buf.append("   join examerequisicaolaminas erl on a.fil_codigo = erl.fil_codigo and a.req_codigo = erl.req_codigo and a.exa_codigo = erl.exa_codigo and a.mco_codigo = erl.mco_codigo and set.set_codigo = erl.set_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        return buf.toString();
    }

    /**
     * Imprime todas as etiquetas para os exames da requisição
     *
     * @param filial      Filial
     * @param requisicao  Requisição
     * @throws SQLException Exceção de banco de dados
     */
    public static void imprimir(Integer filial, Integer requisicao) throws SQLException {
        // Filters only by branch and requisition, so every slide row of the requisition is
        // printed. The values are concatenated as numbers into the SQL text.
        StringBuilder buf = new StringBuilder(getSelect());
        buf.append("  where a.fil_codigo = ").append(filial);
        buf.append("    and a.req_codigo = ").append(requisicao);
        //situacao exame = Apenas Faturamento
        if(ParametrosGerais.isOcultarApenasFaturamento()) {
            // When the parameter is on, exams whose exr_situacao is 'A' are excluded.
            buf.append(" and a.exr_situacao <> 'A' ");
        }
        imprimir(filial, buf.toString());
    }

    /**
     * Imprime a etiqueta para um exame específico da requisição
     *
     * @param filial     Filial
     * @param requisicao Requisição
     * @param exame      Exame
     * @param material   Material
     * @throws SQLException Exceção de banco de dados
     */
    public static void imprimir(Integer filial, Integer requisicao, String exame, Integer material) throws SQLException {
        StringBuilder buf = new StringBuilder(getSelect());
        buf.append("  where a.fil_codigo = ").append(filial);
        buf.append("    and a.req_codigo = ").append(requisicao);
        // aspas do código do exame são duplicadas para não quebrar o literal SQL
        buf.append("    and a.exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("' ");
        // The material is concatenated as a number, alongside the quoted exam code, so exactly one
        // exam and material pair of the requisition is selected.
        buf.append("    and a.mco_codigo = ").append(material);
        //situacao exame = Apenas Faturamento
        if(ParametrosGerais.isOcultarApenasFaturamento()) {
            buf.append(" and a.exr_situacao <> 'A' ");
        }
        imprimir(filial, buf.toString());
    }

    /**
     * Metodo para imprimir
     *
     * @param filial Filial
     * @param sql    SQl para obter os dados
     * @throws SQLException Exceção de banco de dados
     */
    private static void imprimir(Integer filial, String sql) throws SQLException {
        Statement st = Conexao.getStatement();
        // Two statements are needed because the layout result set stays open while rs is iterated,
        // and a JDBC Statement keeps only one open ResultSet at a time.
        Statement st2 = Conexao.getStatement();
        if ((st == null) || (st2 == null)) {
            return;
        }
        ResultSet rs = st.executeQuery(sql);
        ModeloGridTable modeloDados = null;
        ResultSet rsLayout = getLayout(st2, filial);
        // The layout row must exist and have a non-empty lay_etiquetalamina, otherwise an error
        // dialog is shown and nothing prints. When the data query returns no rows, nothing prints
        // and no message appears.
        if (rsLayout.next() && rsLayout.getObject("lay_etiquetalamina") != null && !Funcoes.textoVazio(rsLayout.getString("lay_etiquetalamina"))) {
            while (rs.next()) {
                // A fresh one-row model is built for each result row. Each column is read by its
                // label from Impressao.CAMPOS_ETIQUETA_LAMINA, so every such name must be an alias
                // in getSelect.
                modeloDados = new ModeloGridTable(Impressao.CAMPOS_ETIQUETA_LAMINA);
                modeloDados.addLine(new Object[Impressao.CAMPOS_ETIQUETA_LAMINA.length]);
                for (int i = 0; i < Impressao.CAMPOS_ETIQUETA_LAMINA.length; i++) {
                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_ETIQUETA_LAMINA[i]), modeloDados.getRowCount() - 1, i);
                }
                // The type comes from the single layout row, so it is the same for every data row.
                // Values other than 'C' or 'T' print nothing.
                String tipo = rsLayout.getString("lay_tipoetiquetalamina");
                if (tipo.equalsIgnoreCase("C")) { // etiqueta gerada no gerador de relatórios
                    // One label per slide: a quantidadeLaminas of 3 sends the same model three
                    // times, each through a new Gerador, and 0 prints none.
                    for (int i = 0; i < rs.getInt("quantidadeLaminas"); i++) {
                        Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                        gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaLamina")));
                        gerador.executar(rsLayout.getString("lay_etiquetalamina"), modeloDados);
                    }
                } else if (tipo.equalsIgnoreCase("T")) { // etiqueta gerada em impressão térmica
                    for (int i = 0; i < rs.getInt("quantidadeLaminas"); i++) {
                        // The thermal printer is taken from the local parameter
                        // impressoraEtiquetaLamina. The second argument is false because this path
                        // never serves web collection.
                        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaLamina")), false);
                        termica.setDados(modeloDados);
                        termica.imprimir(rsLayout.getString("lay_etiquetalamina"));
                    }
                }

            }

        } else { // não existe etiqueta definida como padrão
            Funcoes.mensagem(Laboratorio.getInstancia(), "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
        }

        if (rs != null) {
            rs.close();
        }

        if (rsLayout != null) {
            rsLayout.close();
        }

        // Both statements were obtained at the start of this method, so they are closed here after
        // their result sets.
        st.close();
        st2.close();

    }

    /**
     * Obter layout padrão para o relatório;
     *
     * @param st     Statement
     * @param filial Filial
     * @return ResultSet
     * @throws SQLException Exceção de banco de dados
     */
    private static ResultSet getLayout(Statement st, Integer filial) throws SQLException {
        // Reads the slide label template and its type from the layout chosen by
        // ParametrosGerais.getLayCodigo, not from any insurer setting. The ResultSet returned by
        // Conexao.executeQuery stays open for the caller, which must close it.
        StringBuilder buf = new StringBuilder();
        buf.append(" select lay_etiquetalamina ");
        buf.append("       ,lay_tipoetiquetalamina ");
        buf.append("   from layout ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and lay_codigo = ").append(String.valueOf(ParametrosGerais.getLayCodigo()));
        return Conexao.executeQuery(st, buf.toString());
    }

}
