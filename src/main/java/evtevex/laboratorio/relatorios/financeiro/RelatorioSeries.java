/*
 * Builds and previews a listing of the series registered for the default branch. The constructor
 * registers this form as the print listener and adds an order combo. When print is pressed,
 * imprimirPressionado queries series joined with branch, city and neighbourhood data, and copies
 * each row into a grid model by the names in campos. It then loads the report layout stored under
 * getModuloAcesso() and hands the layout, the rows and the chosen order to Gerador for an
 * on-screen preview. The print button is re-enabled on every path that ends without an open
 * preview.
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

public class RelatorioSeries extends FrmRelPadrao implements ImprimirRelatorioListener {

    //Combo's
    private final String[] ordem = new String[]{"Código", "Nome"};

    //Constantes
    private final long ACESSO_CONFIGURAR = Long.parseLong("0840100801");
    /**
     * Serves both as the key of the order combo and as the parameter name under which the chosen
     * order is passed to the report.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Column labels read from each result row, in grid column order. Every name must match an
     * alias in the select, such as codigoSerie or descricaoSerie, because values are fetched by
     * label.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{"codigoSerie", "descricaoSerie"}
    );

    /**
     * Construtor
     */
    public RelatorioSeries() {
        setName("Relatorio de séries");

        montaBarraDescricao("Relatorio de séries", "Listagem das series cadastradas", "relatorios/rel_serie.jpg");

        // Determina evento para o botão imprimir
        adicionaRelatorioListener(this);

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Define o menu contextual de editar relatório
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // Uses the same code that imprimirPressionado puts in the layout query, so the access
        // setting and the stored layout stay tied to one value.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The default cursor is restored after the try/catch, so it is reset whether the work
        // succeeds or throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder(
                    "select a.ser_codigo as codigoSerie, a.ser_descricao as descricaoSerie, "
            );
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from series a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            // The branch filter is taken from Variaveis.filialPadrao, so only series of the
            // current default branch are listed.
            buf.append(Variaveis.filialPadrao);

            buf.append(" order by ");
            if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")) {
                buf.append("a.ser_descricao");
            } else {
                buf.append("a.ser_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The first next() both tests for an empty result and positions on the first row. That
            // is why the loop is do-while: a plain while would skip that row.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The builder and statement are reused for the layout lookup. Because rs is
                // reassigned, the close below acts on this second result.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                // Without a stored layout nothing is shown and the button is only re-enabled, with
                // no message.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // The preview occupies panelCentro until it is closed. This action clears the
                    // panel and re-enables printing, which is the only place that happens once a
                    // preview opens.
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    gerador.executar(rs.getString("rel_xml"), modelo, var);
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
        } catch (Exception error) {
            // Any failure in the queries, the row copy or report generation lands here. The error
            // is shown and printing is re-enabled so the form stays usable.
            ErrorLogger.mostraMensagem(this, error.getMessage(), error.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Report code shared by the access setting and the layout query. It is static so it can be
     * read without an instance.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0840100800");
    }
}
