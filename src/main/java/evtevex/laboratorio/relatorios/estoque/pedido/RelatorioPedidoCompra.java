/*
 * Builds and previews the purchase order report: the constructor registers branch, user, supplier,
 * order, value and date filters and assembles the grid column list. imprimirPressionado turns the
 * chosen filters into one SQL query over orders, their materials, payment form and branch, and
 * copies each row into a ModeloGridTable. For every row, pegaDadosCadastro runs a second query on
 * a separate Statement to add the supplier's registration data. The report template XML is then
 * read from relatoriosistema and handed to Gerador together with the model and a map of filter
 * values. Setting codigoPedidoCompra first, via the overload, limits the report to one order and
 * hides the enclosing container when the preview is closed.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioPedidoCompra extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Each filter key is used twice: to register the filter in the constructor and as the
     * parameter name passed to the report generator.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_PEDIDO_COMPRA = "filtroPedidoCompra";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_FORNECEDOR = "filtroFornecedor";
    /**
     * Names match the column aliases of the main query, except somatorioTotalPedido, which is
     * computed in Java and never read from the ResultSet.
     */
    private static final String[] camposPedido = {"codigoPedido", "dataHoraPedido", "observacaoPedido", "codigoUsuarioExclusaoPedido", "dataAutorizacaoPedido", "totalPedido", "valorDescontoPedido", "percentualDescontoPedido",
        "codigoUsuarioPedido", "codigoUsuarioAutorizacaoPedido", "dataExclusaoPedido", "nomeVendedorPedido", "valorFretePedido", "somatorioTotalPedido"};

    private static final String[] camposPedidoMaterial = {"quantidadePedidoMaterial", "valorUnitarioPedidoMaterial", "valorDescontoPedidoMaterial",
        "percentualDescontoPedidoMaterial", "totalPedidoMaterial"};

    private static final String[] camposMaterial = {"codigoMaterial", "descricaoMaterial"};
    private static final String[] camposFormaPagto = {"codigoFormaPagto", "descricaoFormaPagto"};
    /**
     * These columns come from pegaDadosCadastro's query rather than the main one, so the main copy
     * loop skips every name in this array.
     */
    private final String[] camposCadastro = {"codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "faxCadastro",
        "complementoCadastro", "cepCadastro", "cnpjCpfCadastro", "ieRgCadastro", "numeroEnderecoCadastro", "tipoLogradouroCadastro"};

    /**
     * Column order of the grid model; each row array is sized from it and filled by column name.
     */
    private String[] camposRelatorio = null;

    public RelatorioPedidoCompra() {
        montaBarraDescricao("Relatório de pedido de compra", "Listagem dos pedidos de compra",
                "relatorios/rel_estoque_pedido_rel_pedido_de_compra.jpg");

        //Filiais
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código",
                    "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The supplier picker lists only active entities of type F in the default branch.
        adicionaItemFiltro(FILTRO_FORNECEDOR, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F" + "' and ent_inativo = false",
                1,
                new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
        // The order picker lists orders of the default branch only, even though the branch filter
        // can select others.
        adicionaItemFiltro(FILTRO_PEDIDO_COMPRA, "Pedido Compra", "pedido", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"ped_codigo", "ped_datahora", "usr_codigo", "ped_observacao", "ped_total"}, new String[]{"Código", "Data", "Usuário", "Observação", "Total"}, new int[]{60, 70, 70, 0, 70});
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 8);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 8);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        // The model columns are the branch fields, then order, order item, material, payment form
        // and supplier fields; every name here must be a column of ModeloGridTable, because rows
        // are filled through findColumn.
        camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposPedido);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposPedidoMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFormaPagto);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCadastro);
        setCamposConfigurador(camposRelatorio);
    }
    /**
     * When not null the query adds ped_codigo = this value on top of the other filters, and
     * closing the preview also hides the third ancestor container.
     */
    private Integer codigoPedidoCompra = null;

    /**
     * Chama a impressão da listagem.
     */
    public void imprimirPressionado(Integer codigoPedidoCompra) {
        // Must be set before the shared imprimirPressionado runs, since that method reads the
        // field while building the where clause.
        this.codigoPedidoCompra = codigoPedidoCompra;
        panelCard.setVisible(false);
        buttonConfigurar.setVisible(false);
        this.buttonFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // Hides both this form and the container three levels up, which holds it when the
                // report is opened for a single order.
                getParent().getParent().getParent().setVisible(false);
            }
        });
        imprimirPressionado();
    }

    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        // A second Statement is needed because pegaDadosCadastro runs a query while the main
        // ResultSet is still being read; per JDBC, executing on the same Statement would close
        // that open ResultSet.
        Statement st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select a.ped_codigo as codigoPedido, ").append("       a.ped_datahora as dataHoraPedido, ").append("       a.ped_observacao as observacaoPedido, ")
                    .append("       a.usr_codexclusao as codigoUsuarioExclusaoPedido, ").append("       a.ped_dataautorizacao as dataAutorizacaoPedido, ")
                    .append("       a.ped_total as totalPedido, ").append("       a.ped_valordesconto as valorDescontoPedido, ").append("       a.ped_percentualdesconto as percentualDescontoPedido, ")
                    .append("       a.usr_codigo as codigoUsuarioPedido, ").append("       a.usr_codautorizacao as codigoUsuarioAutorizacaoPedido, ")
                    .append("       a.ped_dataexclusao as dataExclusaoPedido, ").append("       a.ped_nomevendedor as nomeVendedorPedido, ").append("       a.ped_valorfrete as valorFretePedido, ")
                    .append("       a.ent_codigo as codigoFornecedorPedido, ")
                    .append("       pma.pma_quantidade as quantidadePedidoMaterial, ").append("       pma.pma_valorunitario as valorUnitarioPedidoMaterial, ")
                    .append("       pma.pma_valordesconto as valorDescontoPedidoMaterial, ").append("       pma.pma_percentualdesconto as percentualDescontoPedidoMaterial, ")
                    .append("       pma.pma_total as totalPedidoMaterial, ").append("       mat.mat_codigo as codigoMaterial, ").append("       mat.mat_descricao as descricaoMaterial, ")
                    .append("       fpg.fpg_codigo as codigoFormaPagto, ").append("       fpg.fpg_descricao as descricaoFormaPagto ")
                    .append(", ")
                    .append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ")
                    .append("  from pedido a ")
                    .append("  left join pedidomaterial pma on (a.fil_codigo = pma.fil_codigo and a.ped_codigo = pma.ped_codigo) ")
                    .append("  left join material mat on (pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo)")
                    .append("  left join formapagto fpg on (a.fil_codigo = fpg.fil_codigo and a.fpg_codigo = fpg.fpg_codigo)")
                    .append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ")
                    .append(" where a.fil_codigo ");
            //Filial
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // With no branch selected, only the default branch is reported.
            if (filiais == null || filiais.length == 0) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    // Each branch code is parsed as a long before being put into the SQL; a
                    // non-numeric value throws NumberFormatException, which the catch below shows
                    // through ErrorLogger.
                    buf.append(Long.parseLong(filiais[i].trim()));
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Usuário
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            // Selected codes are written as quoted literals, with textoSql doubling any single
            // quote inside them.
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(textoSql(usuario[i]));
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Pedido compra
            String[] pedido = getSelecionadosFiltro(FILTRO_PEDIDO_COMPRA, 0);
            if (pedido != null) {
                buf.append(" and a.ped_codigo in (");
                for (int i = 0; i < pedido.length; i++) {
                    buf.append("'");
                    buf.append(textoSql(pedido[i]));
                    buf.append("'");
                    if (i < pedido.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Fornecedor
            String[] fornecedor = getSelecionadosFiltro(FILTRO_FORNECEDOR, 0);
            if (fornecedor != null) {
                buf.append(" and a.ent_codigo in (");
                for (int i = 0; i < fornecedor.length; i++) {
                    buf.append("'");
                    buf.append(textoSql(fornecedor[i]));
                    buf.append("'");
                    if (i < fornecedor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            //Data inicial
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                // Casting the timestamp to a date compares only the day, so an order at any hour
                // on the boundary date still matches.
                buf.append(" and cast(a.ped_datahora as date) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            //Data final
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and cast(a.ped_datahora as date) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            //Valor inicial
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
                // The typed value is reparsed as BigDecimal and written with toPlainString, so the
                // SQL never gets exponent notation; text that is not a number throws and ends in
                // the catch block.
                buf.append(" and a.ped_total >= ").append(new BigDecimal(getFiltroDecimal(FILTRO_VALOR_INICIAL).trim()).toPlainString()).append(" ");
            }
            //Valor final
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
                buf.append(" and a.ped_total <= ").append(new BigDecimal(getFiltroDecimal(FILTRO_VALOR_FINAL).trim()).toPlainString()).append(" ");
            }
            if (codigoPedidoCompra != null) {
                buf.append(" and a.ped_codigo = ").append(codigoPedidoCompra);
            }
            // Ordering by branch and order keeps all item rows of one order adjacent, which the
            // running total below relies on.
            buf.append(" order by a.fil_codigo, a.ped_codigo ");

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The left join to pedidomaterial yields one row per order item, or one row with null
            // item columns when an order has none.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
                // Code of the last order already added to the running total; -1 makes the first
                // row count.
                int codigo = -1;
                // Running sum of order totals, added once per order even though the order repeats
                // on each item row. Example: order 10 (total 100, two items) then order 11 (total
                // 50) gives 100, 100 and 150 on the three rows.
                Double somatorioTotalPedido = 0d;
                do {
                    Object[] o = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        // Supplier columns are left null here and filled by pegaDadosCadastro.
                        if (!ArraysUtil.contem(camposCadastro, camposRelatorio[i])) {
                            if (camposRelatorio[i].equalsIgnoreCase("totalPedido") && codigo != rs.getInt("codigoPedido")) {
                                somatorioTotalPedido += rs.getDouble(camposRelatorio[i]);
                                codigo = rs.getInt("codigoPedido");
                            }
                            // somatorioTotalPedido is not a column of the query, so reading it
                            // from the ResultSet would fail; it is set after the loop instead.
                            if (!camposRelatorio[i].equalsIgnoreCase("somatorioTotalPedido")) {
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }
                    }
                    //Dados cadastrais
                    pegaDadosCadastro(st2, o, modelo, rs.getInt("codigoFilial"), rs.getInt("codigoFornecedorPedido"));
                    o[modelo.findColumn("somatorioTotalPedido")] = somatorioTotalPedido;
                    modelo.addLine(o);
                } while (rs.next());

                //XML de padrão
                buf.delete(0, buf.length());
                // The template is looked up by the module access code; if no row exists, the print
                // button is simply re-enabled with no message.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // Reusing st is possible here because the main ResultSet has been fully read.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // Runs when the preview is closed: clears the preview area so another report
                    // can be shown and re-enables printing.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                            if (codigoPedidoCompra != null) {
                                getParent().getParent().getParent().setVisible(false);
                            }
                        }
                    });
                    Map<String, Object> parametros = new HashMap<>();
                    //Data inicial
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    //Data final
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    //Valor inicial
                    parametros.put(FILTRO_VALOR_INICIAL, getFiltroData(FILTRO_VALOR_INICIAL));
                    //Valor final
                    parametros.put(FILTRO_VALOR_FINAL, getFiltroData(FILTRO_VALOR_FINAL));
                    //Filial
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    //Pedido compra
                    buf.delete(0, buf.length());
                    if (pedido != null) {
                        for (int i = 0; i < pedido.length; i++) {
                            buf.append(pedido[i]);
                            if (i < pedido.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_PEDIDO_COMPRA, buf.toString());
                    //Usuário
                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_USUARIO, buf.toString());
                    //Fornecedor
                    buf.delete(0, buf.length());
                    if (fornecedor != null) {
                        for (int i = 0; i < fornecedor.length; i++) {
                            buf.append(fornecedor[i]);
                            if (i < fornecedor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FORNECEDOR, buf.toString());

                    // The template XML, the filled model and the filter parameters are all handed
                    // to the generator, which renders into panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // No row matched the filters, so only a warning is shown.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            // On any failure the button is re-enabled so the user can try again with other
            // filters.
            habilitaBotaoImprimir(true);
        } finally {
            // Both statements are closed on every path, including after an exception.
            Conexao.fecharStatement(st, st2);
        }
        // Restores the cursor set to WAIT at the start; this runs after the finally block, once
        // the try/catch has completed.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Busca dados cadastrais do fornecedor.
     */
    private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, int filial, int codigo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        buf.append("ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
        buf.append("ent.ent_endereco as enderecoCadastro, ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
        buf.append("ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
        buf.append("ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro, ent.ent_cpfcnpj as cnpjCpfCadastro, ent.ent_rgie as ieRgCadastro ");
        buf.append("from entidade ent ");
        buf.append("left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
        buf.append("where ent.fil_codigo = ").append(filial);
        buf.append(" and ent.ent_codigo = ").append(codigo);

        ResultSet rs = Conexao.executeQuery(st, buf);
        int pos = -1;
        if (rs.next()) {
            for (String s : camposCadastro) {
                // A column is filled only when the model has it (findColumn above -1), so names
                // missing from camposRelatorio are skipped.
                if (rs.findColumn(s) > 0 && ((pos = modelo.findColumn(s)) > -1)) {
                    if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")) {
                        // The stored street-type value goes through Tipos.tipoLogradouroDescricao
                        // instead of being copied as is.
                        array[pos] = Tipos.tipoLogradouroDescricao(rs.getString(s));
                    } else {
                        array[pos] = rs.getObject(s);
                    }
                }
            }
        }
    }

    private static String textoSql(String valor) {
        // Doubles every single quote so the value stays within a quoted SQL literal;
        // String.valueOf turns a null argument into the text null.
        return String.valueOf(valor).replace("'", "''");
    }

    public static long getModuloConfigurar() {
        // Passed to setModuloConfigurar in the constructor.
        return Long.parseLong("0800900101");
    }

    public static long getModuloAcesso() {
        // Also the rel_codigo used to fetch the report template XML from relatoriosistema.
        return Long.parseLong("0800900100");
    }
}
