/*
 * Builds a printable listing of the active-principle records of the current branch and shows it as
 * a report preview. The constructor registers the form as its own print listener and sets up an
 * order combo, the access and configuration codes and the field list. imprimirPressionado runs the
 * data query and copies every row into a ModeloGridTable laid out by campos. It then fetches the
 * report template stored under the access code and hands both to Gerador. All rows must be read
 * before the template query, because both queries share one Statement.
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

public class RelatorioPrincipios extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key of the order combo; the same key reads the user's choice back and passes it to the
     * report as a variable.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Index 1 selects ordering by description; any other choice orders by code.
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * Parsed as a decimal long, so the leading zero does not survive in the stored value.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811900111");
    /**
     * Column labels of the grid model: the branch fields followed by this report's own. Each name
     * must match an alias in the query, because rows are read by label.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoPrincipio", "descricaoPrincipio", "mensagemPrincipio"});

    /**
     * Creates new form RelatorioPrincipios
     */
    public RelatorioPrincipios() {
        setName("RelatorioPrincipios");
        montaBarraDescricao("Relatório de princípios ativos",
                "Listagem dos princípios ativos cadastrados",
                "relatorios/rel_principio.jpg");
        adicionaRelatorioListener(this);
        // Starts at index 0, so by default the listing is ordered by code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem,0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same static code later selects the report template in relatoriosistema.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset after the try block, so it is restored on the error path as
        // well.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.prc_codigo as codigoPrincipio, a.prc_descricao as descricaoPrincipio, ");
            buf.append(" a.prc_mensagem as mensagemPrincipio, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from principios a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only the default branch's records are listed. The joins add the branch address, city
            // and neighbourhood, and as left joins they keep a principle even when those rows are
            // absent.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" order by ");
            // Compares the combo text: "Descrição" appends a.prc_descricao, while "Código" appends
            // a.prc_codigo.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) // descrição
            {
                buf.append("a.prc_descricao");
            } else // códigos
            {
                buf.append("a.prc_codigo");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() both detects an empty result and moves to the first row, which is
            // why the loop is a do-while.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Values are taken in campos order, so grid column i holds the value
                        // aliased campos[i].
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // Running the template query on the same Statement closes the data ResultSet,
                // which is why every row was copied first.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // With no stored template nothing is shown, and the print button is just
                // re-enabled.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the panel and allows printing again. After a
                    // successful preview this is the only path that re-enables the button.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // An empty result gets a warning instead of an empty report.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any SQL or report failure is shown to the user, and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static, so the constructor and the template lookup share one access code; Long.parseLong
     * drops the leading zero.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811900110");
    }
}
