/*
 * Prints stock labels for a list of EtiquetaEstoque.ObjetoTabela rows, one batch per call to
 * imprimir. imprimir first reads the branch's label template and its kind from the layout table.
 * For each row it then either prints the data model the row already carries, or builds a one-row
 * model from a query. The query is getSelect when the row's kind differs from its manual kind,
 * joining invoice, order, material and branch data, and getSelectManual otherwise, reading only
 * the material and branch. Copies go through Gerador for kind C templates or ImpressaoTermica for
 * kind T, and a set shared by the whole call keeps a queried material from printing twice.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.almoxarifado.EtiquetaEstoque;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps no fields; the session values in Variaveis are read again each time a query is built, so a
 * change of user or branch shows on the next call.
 */
public class ImprimirEtiquetaEstoque {
    // Doubles single quotes so the value can be placed inside an SQL string literal
    private String escapaTexto(Object valor) {
        // A null value becomes the text null inside the quotes, since String.valueOf does not
        // return null.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Builds the label query for a row tied to an invoice or an order, returning columns named
     * with the same aliases that getSelectManual uses, so imprimir can copy fields by name from
     * either query.
     */
    private String getSelect(EtiquetaEstoque.ObjetoTabela objetoTabela) {
        StringBuilder buf = new StringBuilder();
        buf.append("select a.nfi_numero as numeroNotaFiscal,  a.nfi_codigo as codigoNotaFiscal, a.nfi_tipocadastro as tipoCadastroNotaFiscal, a.nfi_datahora as datahoraNotaFiscal, ");
        buf.append("a.nfi_dataemissao as dataEmissaoNotaFiscal, a.nfi_situacao as situacaoNotaFiscal, a.nfi_datahoraimpressao as dataHoraImpressaoNotaFiscal, ");
        // An invoice with no type is reported as type E.
        buf.append("a.nfi_observacao as observacaoNotaFiscal, a.nfi_valortotal as valorTotalNotaFiscal, COALESCE(a.nfi_tipo, '").append("E").append("') as tipoNotaFiscal, ");
        buf.append("a.nfi_subtotal as subTotalNotaFiscal, '' as faturasNotaFiscal, ");
        buf.append("a.nfi_datahoracancelada as dataHoraCanceladoNotaFiscal, ");
        buf.append("a.nfi_irrfvalor as valorIRRFNotaFiscal, a.nfi_irrfpercentual as percentualIRRFNotaFiscal, ");
        buf.append("a.nfi_issvalor as valorISSNotaFiscal, a.nfi_isspercentual as percentualISSNotaFiscal, ");
        buf.append("a.nfi_pisvalor as valorPISNotaFiscal, a.nfi_pispercentual as percentualPISNotaFiscal, ");
        buf.append("a.nfi_csllvalor as valorCSLLNotaFiscal, a.nfi_csllpercentual as percentualCSLLNotaFiscal, ");
        buf.append("a.nfi_cofinsvalor as valorCOFINSNotaFiscal, a.nfi_cofinspercentual as percentualCOFINSNotaFiscal, ");
        buf.append("a.nfi_inssvalor as valorINSSNotaFiscal, a.nfi_insspercentual as percentualINSSNotaFiscal, ");
        buf.append("a.ser_codigo as codigoSerie, serie.ser_descricao as descricaoSerie, ");
        buf.append("a.fpg_codigo as codigoFormaPagamento, forma.fpg_descricao as descricaoFormaPagamento, ");
        buf.append("a.usr_codigo as codigoUsuarioNotaFiscal, usuario.usr_nome as nomeUsuarioNotaFiscal, ");
        buf.append("a.usr_codimpressao as codigoUsuarioImpressaoNotaFiscal, usuarioimpressao.usr_nome as nomeUsuarioImpressaoNotaFiscal, ");
        buf.append("a.usr_codcancelada as codigoUsuarioCanceladoNotaFiscal, usuariocancelado.usr_nome as nomeUsuarioCanceladoNotaFiscal, ");
        // Constant NULL and zero columns keep these field names present in the result even though
        // this query has no source for them.
        buf.append("null as datasVencimentoNotaFiscal, null as datasVencimentoFatura,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, ");
        buf.append("filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, ");
        buf.append("filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
        buf.append("filial.fil_razaosocial as razaoSocialFilial, ");
        buf.append("a.nfi_nomepagador as nomePagador, a.nfi_cpfpagador as cpfPagador, ");
        buf.append("0 as quantidadeRequisicoesFaturas, 0 as quantidadeExamesFaturas, null as menorDataPeriodoFiltroFaturas, null as maiorDataPeriodoFiltroFaturas, ");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial, ");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial, ");
        buf.append("b.svc_codigo as codigoServicoNotaFiscal, b.nfs_valor as valorServicoNotaFiscal, servico.svc_descricao as descricaoServicoNotaFiscal, ");
        // Logged user and name go in as quoted literals, with quotes doubled by escapaTexto so a
        // name containing an apostrophe does not end the literal early.
        buf.append("'").append(escapaTexto(Variaveis.login)).append("' as usuarioLogado, '").append(escapaTexto(Variaveis.nomeUsuario)).append("' as nomeUsuarioLogado, ");
        // Lot number and dates come from the screen row rather than the database; dates are
        // written day/month/four-digit year.
        buf.append("'").append(escapaTexto(objetoTabela.getLote())).append("' as loteMaterial, '").append(Funcoes.formataData("dd/MM/yyyy", objetoTabela.getDataLote())).append("' as dataLoteMaterial, '").append(Funcoes.formataData("dd/MM/yyyy", objetoTabela.getValidadeLote())).append("' as validadeLoteMaterial, ");
        // Picks the registration code by invoice registration kind: O takes con_codigo, P takes
        // pac_codigo, and any other value, including null, takes ent_codigo.
        buf.append("case ");
        buf.append("  when a.nfi_tipocadastro = '").append("O").append("' then a.con_codigo ");
        buf.append("  when a.nfi_tipocadastro = '").append("P").append("' then a.pac_codigo ");
        buf.append("  else a.ent_codigo ");
        buf.append("end as codigoCadastro, ");
        buf.append("'' as fantasiaCadastro, '' as razaoSocialCadastro, '' as foneCadastro, ");
        buf.append("'' as enderecoCadastro, '' as faxCadastro, '' as complementoCadastro, '' as cepCadastro, ");
        buf.append("'' as cnpjCpfCadastro, '' as ieRgCadastro, ");
        buf.append("'' as codigoCidadeCadastro, '' as nomeCidadeCadastro, '' as estadoCidadeCadastro, ");
        buf.append("'' as codigoBairroCadastro, '' as descricaoBairroCadastro ");
        buf.append(", m.mat_codigo as codigoMaterial, m.mat_descricao as descricaoMaterial ");
        buf.append(", m.unm_codigo as unidadeMaterial, m.mat_observacao as observacaoMaterial ");
        buf.append(", m.mat_modelo as materialModelo, m.mat_marca as marcaMaterial ");
        buf.append(", m.mat_dataultentrega as ultimaEntregaMaterial, m.mat_dataultcompra as ultimaCompraMaterial ");
        buf.append(", m.mat_valorultcompra as valorUltimaCompra, tpm.tpm_codigo as codigoTipoMaterial ");
        buf.append(", tpm.tpm_descricao as tipoMaterialDescricao  ");
        buf.append(", p.ped_codigo as codigoPedido, p.ped_datahora as dataHoraPedido ");
        buf.append(", p.ped_observacao as observacaoPedido, p.ped_dataautorizacao as dataAutorizacaoPedido ");
        buf.append(", p.ped_total as totalPedido, p.ped_nomevendedor as vendedorPedido ");
        buf.append(", p.ped_valorfrete as valorFretePedido, pma.pma_valorunitario as valorUnitarioMaterialPedido ");
        buf.append(", pma.pma_total as totalMaterialPedido, pma.pma_valordesconto as valorDescontoMaterialPedido ");
        buf.append(", ent.ent_codigo as codigoEntidade, ent.ent_razaosocial as razaoSocialEntidade ");
        buf.append(", ent.ent_fantasia as fantasiaEntidade, ent.ent_cpfcnpj as cpfCnpjEntidade ");
        buf.append(", ent.ent_endereco as enderecoEntidade, ent.ent_complemento as complementoEnderecoEntidade ");
        buf.append(", ent.ent_cep as cepEntidade, ent.ent_fone as telefoneEntidade ");
        buf.append(", ent.ent_fax as fazEntidade, ent.ent_celular as celularEntidade ");
        buf.append(", ent.ent_email as emailEntidade, ent.ent_nomecontato as contatoEntidade ");
        buf.append(", ent.ent_fonecontato as contatoFoneEntidade, ent.ent_numeroendereco as numeroEnderecoEntidade, ");
        buf.append("         current_timestamp as dataHoraCorrente, ");
        // Branch code is appended without quotes, so it is read as a numeric literal; the same
        // value filters the rows further down.
        buf.append(Variaveis.filialPadrao).append(" as codigoFilialImpressao, ");
        buf.append("'").append(escapaTexto(Variaveis.descricaoFilialPadrao)).append("' as descricaoFilialImpressao ");
        buf.append("from notafiscal a ");
        // These left joins can return several rows for one material, for example one per service
        // on the invoice or per item on the order; imprimir prints only the first row per material
        // code.
        buf.append("left join notafiscalservico b on a.fil_codigo = b.fil_codigo and a.nfi_codigo = b.nfi_codigo ");
        buf.append("left join notafiscalmaterial nfm on  nfm.nfi_codigo = a.nfi_codigo and nfm.fil_codigo = a.fil_codigo ");
        buf.append("left join material m on m.mat_codigo = nfm.mat_codigo and m.fil_codigo = a.fil_codigo ");
        buf.append("left join tipomaterial tpm on tpm.tpm_codigo = m.tpm_codigo and tpm.fil_codigo = m.fil_codigo ");
        buf.append("left join pedido p on p.ped_codigo = a.ped_codigo and p.fil_codigo = a.fil_codigo ");
        buf.append("left join pedidomaterial pma on pma.ped_codigo = p.ped_codigo and pma.fil_codigo = p.fil_codigo ");
        // Entity matches either the order's entity or the invoice's entity, so both can add rows
        // when they differ.
        buf.append("left join entidade ent on (ent.ent_codigo = p.ent_codigo and ent.fil_codigo = a.fil_codigo) ");
        buf.append("  or (ent.ent_codigo = a.ent_codigo and ent.fil_codigo = a.fil_codigo) ");
        buf.append("left join servico servico on b.fil_codigo = servico.fil_codigo and b.svc_codigo = servico.svc_codigo ");
        buf.append("left join series serie on a.fil_codigo = serie.fil_codigo and a.ser_codigo = serie.ser_codigo ");
        buf.append("left join formapagto forma on a.fil_codigo = forma.fil_codigo and a.fpg_codigo = forma.fpg_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        buf.append("left join usuario usuario on a.usr_codigo = usuario.usr_codigo ");
        buf.append("left join usuario usuarioimpressao on a.usr_codimpressao = usuarioimpressao.usr_codigo ");
        buf.append("left join usuario usuariocancelado on a.usr_codcancelada = usuariocancelado.usr_codigo ");
        buf.append("where ");
        // With invoice 12, order 30 and material 7 the filter reads ((a.nfi_codigo = 12 ) or
        // (p.ped_codigo = 30 )) and m.mat_codigo = 7 and a.fil_codigo = <branch>; the outer
        // parentheses keep the or from swallowing the later conditions.
        if (objetoTabela.getNotaFiscalBean() != null) {
            buf.append(" ((a.nfi_codigo = ").append(objetoTabela.getNotaFiscalBean().getCodigo()).append(" ) ");
        } else {
            buf.append(" ((a.nfi_codigo = null )");
        }
        buf.append(" or ");
        if (objetoTabela.getPedidoBean() != null) {
            buf.append(" (p.ped_codigo = ").append(objetoTabela.getPedidoBean().getCodigo()).append(" )) ");
        } else {
            buf.append(" (p.ped_codigo = null )) ");
        }
        // getMaterialVO must be non-null here; filtering on m.mat_codigo also drops every invoice
        // row that has no matching material.
        buf.append(" and m.mat_codigo = ");
        buf.append(objetoTabela.getMaterialVO().getCodigo());
        buf.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
        // Newest invoice and order codes come first, so when a material appears in several
        // documents the label shows the highest-numbered one.
        buf.append(" order by a.nfi_codigo desc, p.ped_codigo desc");
        return buf.toString();
    }

    /**
     * Prints each row's labels getQuantidade times; a quantity of zero or less prints nothing for
     * that row, and SQL errors propagate to the caller.
     */
    public void imprimir(List<EtiquetaEstoque.ObjetoTabela> objetoTabelas) throws SQLException {
        // Two statements are needed because the layout result set stays open on st2 while st runs
        // one query per row; running a new query on the same Statement would close the layout
        // result.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        ResultSet rs = null;
        // If either statement could not be obtained, the method returns without printing or
        // warning.
        if (st != null && st2 != null) {
            // Material codes already printed by a query in this call; it spans all rows in the
            // list, so a material repeated in a later row is skipped too.
            HashSet<Integer> materialImpresso = new HashSet<Integer>();
            // Layout is looked up once for the default branch and reused for every row and copy.
            ResultSet rsLayout = getLayout(st2, Variaveis.filialPadrao);
            // next() moves to the first layout row, which every later read uses; a missing row or
            // a blank template shows a warning and stops before any label prints.
            if ((rsLayout != null && !rsLayout.next()) || (rsLayout.getString("lay_etiquetaestoque") == null) || Funcoes.textoVazio(rsLayout.getString("lay_etiquetaestoque"))) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            for (EtiquetaEstoque.ObjetoTabela objetoTabela : objetoTabelas) {
                // A row that already carries a filled model is printed as is, with no query, and
                // it neither checks nor adds to materialImpresso.
                if (objetoTabela.getModeloDadosPreenchido() != null) {
                    String tipo = rsLayout.getString("lay_tipoetiquetaestoque");
                    // Kind C renders through Gerador and kind T through ImpressaoTermica; any
                    // other kind prints nothing for this row.
                    if (tipo.equalsIgnoreCase("C")) {
                        String layout = rsLayout.getString("lay_etiquetaestoque");
                        if (layout != null) {
                            for (int i = 0; i < objetoTabela.getQuantidade(); i++) {
                                // A new Gerador is made for each copy, and the printer name is
                                // read from the local parameters and matched again each time.
                                Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                                gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaEstoque")));
                                gerador.executar(rsLayout.getString("lay_etiquetaestoque"), objetoTabela.getModeloDadosPreenchido());
                            }
                        }
                    }
                    else if (tipo.equalsIgnoreCase("T")) {
                        String layout = rsLayout.getString("lay_etiquetaestoque");
                        if (layout != null) {
                            for (int i = 0; i < objetoTabela.getQuantidade(); i++) {
                                // Each thermal copy gets its own ImpressaoTermica, given the same
                                // model and template.
                                ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaEstoque")), false);
                                termica.setDados(objetoTabela.getModeloDadosPreenchido());
                                termica.imprimir(rsLayout.getString("lay_etiquetaestoque"));
                            }
                        }
                    }
                } else {
                    // Rows whose kind equals their manual kind have no invoice or order and use
                    // the material-only query; all others use the document query.
                    if (!objetoTabela.getTipo().equals(objetoTabela.getTipoManual())) {
                        // Executing on st closes the result set from the previous row, which is
                        // why only the last one is closed at the end.
                        rs = st.executeQuery(getSelect(objetoTabela));
                    } else {
                        rs = st.executeQuery(getSelectManual(objetoTabela));
                    }
                    // Holds the model for the current result row and is replaced for each new
                    // material.
                    ModeloGridTable modeloDados = null;
                    while (rs.next()) {
                        // Only the first row for a material code prints; with rows for material 7
                        // from invoices 12 and 10, in that order, only invoice 12's row is
                        // printed.
                        if(!materialImpresso.contains(rs.getInt("codigoMaterial"))) {
                            // A fresh one-line model is built per material, with one column per
                            // name in Impressao.CAMPOS_ETIQUETA_ESTOQUE.
                            modeloDados = new ModeloGridTable(Impressao.CAMPOS_ETIQUETA_ESTOQUE);
                            modeloDados.addLine(new Object[Impressao.CAMPOS_ETIQUETA_ESTOQUE.length]);
                            // Each cell is copied from the result column of the same name into the
                            // single row at index getRowCount() - 1, which is 0 here.
                            for (int i = 0; i < Impressao.CAMPOS_ETIQUETA_ESTOQUE.length; i++) {
                                modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_ETIQUETA_ESTOQUE[i]), modeloDados.getRowCount() - 1, i);
                            }
                            // Kind is read again from the layout row on each material, with the
                            // same C and T choice as for filled models.
                            String tipo = rsLayout.getString("lay_tipoetiquetaestoque");
                            if (tipo.equalsIgnoreCase("C")) {
                                String layout = rsLayout.getString("lay_etiquetaestoque");
                                if (layout != null) {
                                    for (int i = 0; i < objetoTabela.getQuantidade(); i++) {
                                        Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                                        gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaEstoque")));
                                        gerador.executar(rsLayout.getString("lay_etiquetaestoque"), modeloDados);
                                    }
                                }
                            }
                            else if (tipo.equalsIgnoreCase("T")) {
                                String layout = rsLayout.getString("lay_etiquetaestoque");
                                if (layout != null) {
                                    for (int i = 0; i < objetoTabela.getQuantidade(); i++) {
                                        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtiquetaEstoque")), false);
                                        termica.setDados(modeloDados);
                                        termica.imprimir(rsLayout.getString("lay_etiquetaestoque"));
                                    }
                                }
                            }
                            // Recording the code after printing makes later rows with that code
                            // skip printing.
                            materialImpresso.add(rs.getInt("codigoMaterial"));
                        }
                        materialImpresso.add(rs.getInt("codigoMaterial"));
                    }
                }
            }
            // Only the last query's result set is still open at this point; the earlier ones were
            // closed when st ran the next query.
            if (rs != null) {
                rs.close();
            }
            if (rsLayout != null) {
                rsLayout.close();
            }
            if (st != null) {
                st.close();
            }
            if (st2 != null) {
                st2.close();
            }
            return;
        }
    }

    /**
     * Builds the label query for a row with no document: it reads the material, its type and the
     * branch address, and fills invoice, order and entity columns with empty text or NULL under
     * the aliases getSelect uses.
     */
    private String getSelectManual(EtiquetaEstoque.ObjetoTabela objetoTabela) {
        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT '' AS numeroNotaFiscal,                                ");
        buf.append(" '' AS codigoNotaFiscal,                                       ");
        buf.append(" '' AS tipoCadastroNotaFiscal,                                 ");
        buf.append(" '' AS datahoraNotaFiscal,                                     ");
        buf.append(" '' AS dataEmissaoNotaFiscal,                                  ");
        buf.append(" '' AS situacaoNotaFiscal,                                     ");
        buf.append(" '' AS dataHoraImpressaoNotaFiscal,                            ");
        buf.append(" '' AS observacaoNotaFiscal,                                   ");
        buf.append(" '' AS valorTotalNotaFiscal,                                   ");
        buf.append(" '' AS tipoNotaFiscal,                                         ");
        buf.append(" '' AS subTotalNotaFiscal,                                     ");
        buf.append(" '' AS faturasNotaFiscal,                                      ");
        buf.append(" '' AS dataHoraCanceladoNotaFiscal,                            ");
        buf.append(" '' AS valorIRRFNotaFiscal,                                    ");
        buf.append(" '' AS percentualIRRFNotaFiscal,                               ");
        buf.append(" '' AS valorISSNotaFiscal,                                     ");
        buf.append(" '' AS percentualISSNotaFiscal,                                ");
        buf.append(" '' AS valorPISNotaFiscal,                                     ");
        buf.append(" '' AS percentualPISNotaFiscal,                                ");
        buf.append(" '' AS valorCSLLNotaFiscal,                                    ");
        buf.append(" '' AS percentualCSLLNotaFiscal,                               ");
        buf.append(" '' AS valorCOFINSNotaFiscal,                                  ");
        buf.append(" '' AS percentualCOFINSNotaFiscal,                             ");
        buf.append(" '' AS valorINSSNotaFiscal,                                    ");
        buf.append(" '' AS percentualINSSNotaFiscal,                               ");
        buf.append(" '' AS codigoSerie,                                            ");
        buf.append(" '' AS descricaoSerie,                                         ");
        buf.append(" '' AS codigoFormaPagamento,                                   ");
        buf.append(" '' AS descricaoFormaPagamento,                                ");
        buf.append(" '' AS codigoUsuarioNotaFiscal,                                ");
        buf.append(" '' AS nomeUsuarioNotaFiscal,                                  ");
        buf.append(" '' AS codigoUsuarioImpressaoNotaFiscal,                       ");
        buf.append(" '' AS nomeUsuarioImpressaoNotaFiscal,                         ");
        buf.append(" '' AS codigoUsuarioCanceladoNotaFiscal,                       ");
        buf.append(" '' AS nomeUsuarioCanceladoNotaFiscal,                         ");
        buf.append(" NULL AS datasVencimentoNotaFiscal,                            ");
        buf.append("'").append(escapaTexto(Variaveis.login)).append("' as usuarioLogado, '").append(escapaTexto(Variaveis.nomeUsuario)).append("' as nomeUsuarioLogado, ");
        // Lot columns from the screen row come before the empty loteMaterial and
        // validadeLoteMaterial listed near the end; JDBC getObject by label returns the first
        // column with a given name, so these entered values are what reach the label.
        buf.append("'").append(escapaTexto(objetoTabela.getLote())).append("' as loteMaterial, '").append(Funcoes.formataData("dd/MM/yyyy", objetoTabela.getDataLote())).append("' as dataLoteMaterial, '").append(Funcoes.formataData("dd/MM/yyyy", objetoTabela.getValidadeLote())).append("' as validadeLoteMaterial, ");
        buf.append("   NULL AS datasVencimentoFatura,                              ");
        buf.append("      a.fil_codigo AS codigoFilial,                            ");
        buf.append("      filial.fil_descricao AS descricaoFilial,                 ");
        buf.append("      filial.fil_cnpj AS cnpjFilial,                           ");
        buf.append("      filial.fil_endereco AS enderecoFilial,                   ");
        buf.append("      filial.fil_complemento AS complementoFilial,             ");
        buf.append("      filial.fil_cep AS cepFilial,                             ");
        buf.append("      filial.fil_fone AS foneFilial,                           ");
        buf.append("      filial.fil_fax AS faxFilial,                             ");
        buf.append("      filial.fil_razaosocial AS razaoSocialFilial,             ");
        buf.append("      '' AS nomePagador,                                       ");
        buf.append("      '' AS cpfPagador,                                        ");
        buf.append("      0 AS quantidadeRequisicoesFaturas,                       ");
        buf.append("      0 AS quantidadeExamesFaturas,                            ");
        buf.append("      NULL AS menorDataPeriodoFiltroFaturas,                   ");
        buf.append("        NULL AS maiorDataPeriodoFiltroFaturas,                 ");
        buf.append(" \t       cidfilial.cid_codigo AS codigoCidadeFilial,           ");
        buf.append(" \t       cidfilial.cid_nome AS descricaoCidadeFilial,          ");
        buf.append(" \t       cidfilial.cid_uf AS estadoCidadeFilial,               ");
        buf.append(" \t       baifilial.bai_codigo AS codigoBairroFilial,           ");
        buf.append(" \t       baifilial.bai_descricao AS descricaoBairroFilial,     ");
        buf.append(" \t       '' AS codigoServicoNotaFiscal,                        ");
        buf.append(" \t       '' AS valorServicoNotaFiscal,                         ");
        buf.append(" \t       '' AS descricaoServicoNotaFiscal,                     ");
        buf.append(" \t       '' AS codigoCadastro,                                 ");
        buf.append(" \t       '' AS fantasiaCadastro,                               ");
        buf.append(" \t       '' AS razaoSocialCadastro,                            ");
        buf.append(" \t       '' AS foneCadastro,                                   ");
        buf.append(" \t       '' AS enderecoCadastro,                               ");
        buf.append(" \t       '' AS faxCadastro,                                    ");
        buf.append(" \t       '' AS complementoCadastro,                            ");
        buf.append(" \t       '' AS cepCadastro,                                    ");
        buf.append(" \t       '' AS cnpjCpfCadastro,                                ");
        buf.append(" \t       '' AS ieRgCadastro,                                   ");
        buf.append(" \t       '' AS codigoCidadeCadastro,                           ");
        buf.append(" \t       '' AS nomeCidadeCadastro,                             ");
        buf.append(" \t       '' AS estadoCidadeCadastro,                           ");
        buf.append(" \t       '' AS codigoBairroCadastro,                           ");
        buf.append(" \t       '' AS descricaoBairroCadastro ,                       ");
        // Material fields come straight from the material table aliased a, not through an invoice
        // item.
        buf.append(" \t       a.mat_codigo AS codigoMaterial,                       ");
        buf.append(" \t       a.mat_descricao AS descricaoMaterial ,                ");
        buf.append(" \t       a.unm_codigo AS unidadeMaterial,                      ");
        buf.append(" \t       a.mat_observacao AS observacaoMaterial ,              ");
        buf.append(" \t       a.mat_modelo AS materialModelo,                       ");
        buf.append(" \t       a.mat_marca AS marcaMaterial ,                        ");
        buf.append(" \t       a.mat_dataultentrega AS ultimaEntregaMaterial,        ");
        buf.append(" \t       a.mat_dataultcompra AS ultimaCompraMaterial ,         ");
        buf.append(" \t       a.mat_valorultcompra AS valorUltimaCompra,    ");
        buf.append(" \t       tpm.tpm_codigo AS codigoTipoMaterial ,                ");
        buf.append(" \t       tpm.tpm_descricao AS tipoMaterialDescricao ,          ");
        buf.append(" \t       '' AS codigoPedido,                                   ");
        buf.append(" \t       '' AS dataHoraPedido ,                                ");
        buf.append(" \t       '' AS observacaoPedido,                               ");
        buf.append(" \t       '' AS dataAutorizacaoPedido ,                         ");
        buf.append(" \t       '' AS totalPedido,                                    ");
        buf.append(" \t       '' AS vendedorPedido ,                                ");
        buf.append(" \t       '' AS valorFretePedido,                               ");
        buf.append(" \t       '' AS valorUnitarioMaterialPedido ,                   ");
        buf.append(" \t       '' AS totalMaterialPedido,                            ");
        buf.append(" \t       '' AS valorDescontoMaterialPedido,                    ");
        buf.append(" \t       '' AS codigoEntidade,                                 ");
        buf.append(" \t       '' AS razaoSocialEntidade,                            ");
        buf.append(" \t       '' AS fantasiaEntidade,                               ");
        buf.append(" \t       '' AS cpfCnpjEntidade,                                ");
        buf.append(" \t       '' AS enderecoEntidade,                               ");
        buf.append(" \t       '' AS complementoEnderecoEntidade,                    ");
        buf.append(" \t       '' AS cepEntidade,                                    ");
        buf.append(" \t       '' AS telefoneEntidade,                               ");
        buf.append(" \t       '' AS fazEntidade,                                    ");
        buf.append(" \t       '' AS celularEntidade,                                ");
        buf.append(" \t       '' AS emailEntidade,                                  ");
        buf.append(" \t       '' AS contatoEntidade,                                ");
        buf.append(" \t       '' AS contatoFoneEntidade,                            ");
        buf.append(" \t       '' AS numeroEnderecoEntidade,                         ");
        buf.append(" \t       '' AS loteMaterial,\t\t\t\t                     ");
        buf.append("           '' AS validadeLoteMaterial,                            ");
        buf.append("         current_timestamp as dataHoraCorrente, ");
        buf.append(Variaveis.filialPadrao).append(" as codigoFilialImpressao, ");
        buf.append("'").append(escapaTexto(Variaveis.descricaoFilialPadrao)).append("' as descricaoFilialImpressao ");
        // Only the type and branch joins are left joins, so a material with no type or branch
        // record still returns a row, with those columns null.
        buf.append(" FROM material a                                                               ");
        buf.append(" \t\t\tLEFT JOIN tipomaterial tpm ON tpm.tpm_codigo = a.tpm_codigo              ");
        buf.append(" \t\t\t\t\t AND tpm.fil_codigo = a.fil_codigo                                   ");
        buf.append(" \t\t\tLEFT JOIN filiais_postocoleta filial ON a.fil_codigo = filial.fil_codigo ");
        buf.append(" \t\t\tLEFT JOIN cidades cidfilial ON filial.fil_codigo = cidfilial.fil_codigo  ");
        buf.append(" \t\t\t     AND filial.cid_codigo = cidfilial.cid_codigo                        ");
        buf.append(" \t\t\tLEFT JOIN bairro baifilial ON filial.fil_codigo = baifilial.fil_codigo   ");
        buf.append(" \t\t\t\t\t AND filial.bai_codigo = baifilial.bai_codigo                        ");
        // Selects the requested material within the default branch; getMaterialVO must be
        // non-null.
        buf.append(" WHERE a.mat_codigo = ").append(objetoTabela.getMaterialVO().getCodigo());
        buf.append(" \t\t\t\t   AND a.fil_codigo = ").append(Variaveis.filialPadrao);
        return buf.toString();
    }

    /**
     * Returns the template text and kind for the given branch and the layout code from the general
     * parameters; imprimir reads just the first row of the result.
     */
    private ResultSet getLayout(Statement st, String filial) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select lay_etiquetaestoque ");
        buf.append("       ,lay_tipoetiquetaestoque ");
        buf.append("   from layout ");
        buf.append("  where fil_codigo = ").append(filial);
        // Layout code is appended as a bare number, like the branch code above.
        buf.append("    and lay_codigo = ").append(String.valueOf(ParametrosGerais.getLayCodigo()));
        return Conexao.executeQuery(st, buf.toString());
    }
}
