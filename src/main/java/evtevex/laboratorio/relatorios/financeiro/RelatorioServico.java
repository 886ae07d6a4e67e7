/*
 * Builds and previews a listing of the services registered for the default branch. The constructor
 * adds an order combo and registers this form as the print listener. On print, imprimirPressionado
 * selects services joined with branch, city and neighbourhood data and fills a grid model column
 * by column using the labels in campos. It then fetches the stored layout whose code is
 * getModuloAcesso() and runs Gerador in preview mode, passing the chosen order as a parameter.
 * Each path that ends without an open preview re-enables the print button itself.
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

/**
 * Relatório de serviço
 *
 */
public class RelatorioServico extends FrmRelPadrao implements
        ImprimirRelatorioListener {

    //Combo's
    private final String[] ordem = new String[]{"Código", "Nome"};

    //Constantes
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL, new String[]{"codigoServico", "descricaoServico"}
    );
    /**
     * Key of the order combo, reused as the name of the order parameter given to the report.
     */
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Passed to setModuloConfigurar to enable the report-editing context menu.
     */
    private static final long ACESSO_CONFIGURAR = Long.parseLong("0840102201");

    /**
     * Construtor
     */
    public RelatorioServico() {
        setName("RelatorioServico");

        montaBarraDescricao("Relatório de Serviço", "Listagem de serviços cadastrados", "relatorios/rel_servico.jpg");

        // Determina evento para o botão imprimir
        adicionaRelatorioListener(this);

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Define o menu contextual de editar relatório
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code is used in the layout query below, keeping access control and the stored
        // layout on one value.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        try {
            // Setting the wait cursor inside the try does not affect cleanup, because the reset at
            // the end runs after the catch on every path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder(
                    "select a.svc_codigo as codigoServico, a.svc_descricao as descricaoServico, "
            );
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from servico a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by ");
            // Only "Nome" selects ordering by description. Any other selection, including
            // "Código", orders by svc_codigo.
            if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")) {
                buf.append("a.svc_descricao");
            } else {
                buf.append("a.svc_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The emptiness check consumes the first row. The do-while then copies that row before
            // advancing, so no row is lost.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Values are fetched by column label, so each entry of campos must appear
                        // as an alias in the select. A missing alias fails here and is caught
                        // below.
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                // rs now points at the layout query, and the close further down acts on this
                // result.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Once the preview is open, printing is re-enabled only when the user closes
                    // it. Closing also empties panelCentro.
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
                    // If no layout row exists for this report code, the preview is skipped without
                    // a message.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception error) {
            // Failures from the database or the generator are shown to the user, and the button is
            // re-enabled so another attempt is possible.
            ErrorLogger.mostraMensagem(this, error.getMessage(), error.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Report code used both as the access module and as the key of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0840102200");
    }
}
