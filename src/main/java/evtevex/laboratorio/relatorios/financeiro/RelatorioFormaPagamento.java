/*
 * Lists the payment methods stored in formapagto for the default branch, sorted by code or by
 * name, and previews them with Gerador. The constructor registers a single order combo.
 * imprimirPressionado builds the query from that choice and copies each row into a ModeloGridTable
 * following campos. It then loads the layout stored under this module's access code and hands
 * rows, layout and the order choice to the generator. The print button is re-enabled on every exit
 * path, either directly or through the preview's close action.
 */
package evtevex.laboratorio.relatorios.financeiro;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioFormaPagamento extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Order options. Only the literal "Nome" is tested; every other value sorts by code.
     */
    private final String[] ordem = {"Código", "Nome"};
    private final long ACESSO_CONFIGURAR = Long.parseLong("0840103001");
    private final String FILTRO_ORDEM = "ordemRelatorio";

    /**
     * Labels read by name from each row, so each must match an alias in the select.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                "codigoFormaPagamento",
                "descricaoFormaPagamento"
            });

    public RelatorioFormaPagamento() {

        setName("Relatório de forma de pagamento");
        montaBarraDescricao("Relatório de forma de pagamento",
                "Listagem das formas de pagamento",
                "relatorios/rel_forma_de_pagamento.jpg");

        adicionaRelatorioListener(this);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // The configure code is a separate value. The access code from getModuloAcesso also
        // selects the layout row.
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {

        // The default cursor is restored after the try/catch, so it comes back both on success and
        // on a caught Exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.fpg_codigo as codigoFormaPagamento, a.fpg_descricao as descricaoFormaPagamento, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from formapagto a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only rows of the default branch are listed. The left joins keep a payment method
            // even when its branch, city or neighbourhood rows are missing, with those fields
            // null.
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            buf.append(" order by ");
            // "Nome" sorts by upper(to_ascii(...)), so case and accents do not affect the order;
            // for example, "cartão" sorts as "CARTAO". Any other choice sorts by fpg_codigo.
            if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")) {
                buf.append("upper(to_ascii(a.fpg_descricao))");
            } else {
                buf.append("a.fpg_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result shows a warning. Otherwise the do/while consumes the row that
            // rs.next() has already reached.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // All rows are in modelo before buf and st are reused for the layout query.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // When no layout is stored, nothing is shown and printing is re-enabled.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);

                    // Closing the preview clears the central panel and re-enables printing.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            RelatorioFormaPagamento.this.panelCentro.removeAll();
                            RelatorioFormaPagamento.this.panelCentro.repaint();
                            RelatorioFormaPagamento.this.habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // Lays the central panel out again after the generator has run with it as
                    // parent.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Errors are shown with their stack trace and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Access code shared by setModuloAcesso and the rel_codigo lookup of the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0840103000");
    }
}
