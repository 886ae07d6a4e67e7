/*
 * Builds a printable listing of the interfaces registered for the default branch, with each
 * interface's sector and that sector's user, and shows it as a preview inside the form. The
 * constructor makes the form its own print listener, adds an order combo and hands the field list
 * to the configurator. Pressing print runs imprimirPressionado, which queries the rows, copies
 * them into a grid model in campos order, loads the layout stored under getModuloAcesso() and
 * passes both to Gerador. The configurator and the grid model share campos, so every name in it
 * must exist as a column alias in the select.
 */
package evtevex.laboratorio.relatorios.cadastros;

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

public class RelatorioInterfaces extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Serves both as the key of the order combo and as the name of the variable handed to the
     * report, so the layout receives the chosen label.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Index 0 is the initial selection, and only an exact match with ordem[1] switches the sort to
     * description.
     */
    private final String[] ordem = new String[]{"Código", "Descrição"};

    /**
     * Passed to setModuloConfigurar and kept separate from getModuloAcesso(), whose value keys the
     * stored layout.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901301");

    /**
     * The branch fields come first, then the interface, sector and user fields. Each name is read
     * from the result set by label, so renaming an alias in the query without changing it here
     * breaks the read.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                // campos do relatório
                "codigoInterface", "descricaoInterface", "comodatoInterface", "fabricanteInterface", "dataAquisicaoInterface", "codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor", "siglaSetor", "nomeUsuarioSetor", "codigoUsuarioSetor"});

    public RelatorioInterfaces() {
        setName("RelatorioInterfaces");
        montaBarraDescricao("Relatório de interface", "Listagem das interfaces cadastradas", "relatorios/rel_p_interfac.jpg");

        adicionaRelatorioListener(this);

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The default cursor is restored at the end whether the queries succeed or an exception is
        // caught.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder("select a.int_codigo as codigoInterface, a.int_descricao as descricaoInterface, ");
            buf.append("a.int_comodato as comodatoInterface, a.int_fabricante as fabricanteInterface, ");
            buf.append("a.int_dataaquisicao as dataAquisicaoInterface, a.set_codigo as codigoSetor, ");
            buf.append("b.set_descricao as descricaoSetor, b.set_responsavel as responsavelSetor, ");
            buf.append("b.set_cor as corSetor, b.set_sigla as siglaSetor, ");
            buf.append("c.usr_codigo as codigoUsuarioSetor, c.usr_nome as nomeUsuarioSetor, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from interface a ");
            // Left joins keep interfaces that have no sector or user, and a sector matches only
            // within the interface's own branch.
            buf.append("left join setores b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");
            buf.append("left join usuario c on b.usr_codigo = c.usr_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only rows of the default branch are listed, and its value is appended to the text
            // unquoted.
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by ");
            // Any other label, including the initial "Código", sorts by interface code.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.int_descricao");
            } else { // default
                buf.append("a.int_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Testing for a first row before building the model lets an empty result show a
            // warning instead of an empty report. The do-while then consumes that first row.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Values are stored in campos order rather than select order, so model
                        // column i always holds campos[i].
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The builder is emptied and reused for the second query, which fetches the layout
                // stored under this report's access code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                // With no stored layout, the button is re-enabled and nothing is shown, with no
                // message.
                if (rs.next()) {
                    // imprime
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // On the preview path, the print button is re-enabled only here, when the
                    // preview is closed. Every other path re-enables it at once.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // The only report variable is the chosen order label, stored under the combo's
                    // key.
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
        } catch (Exception ex) {
            // Any failure in the queries or in generation is shown to the user, and the button is
            // re-enabled so printing can be retried.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static, so the code can be read without creating the form. The constructor and the layout
     * query both use this value.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901300");
    }

}
