/*
 * Builds a listing of the grupo rows that belong to the default branch and shows it as a report
 * preview. The constructor sets up the header, a code/description sort combo and the access codes.
 * imprimirPressionado runs the query with the branch's own emitter columns and copies each row
 * into a ModeloGridTable in campos order. It then fetches the layout from relatoriosistema under
 * getModuloAcesso and hands the layout, the rows and the chosen order to Gerador.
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

public class RelatorioGrupos extends FrmRelPadrao implements ImprimirRelatorioListener {

    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String[] ordem = new String[] {"Código", "Descrição"};
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811900801");

    /**
     * Column labels read from each row by name and used as the grid columns in this order; every
     * name must be an alias in the select.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[] {
                "codigoGrupo", "descricaoGrupo"
            });

    /**
     * Creates a new instance of RelatorioGrupos
     */
    public RelatorioGrupos() {
        setName("RelatorioGrupos");

        montaBarraDescricao("Relatório de grupos", "Listagem dos grupos cadastrados",
                "relatorios/rel_sus.jpg");
        adicionaRelatorioListener(this);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    public void imprimirPressionado() {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            buf.append("select a.grp_codigo as codigoGrupo, ");
            buf.append("a.grp_descricao as descricaoGrupo, ");

            // Emitter header columns, taken from the group's own branch through the join on
            // a.fil_codigo, which the where clause pins to the default branch.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
	    buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            buf.append("from grupo a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only groups of Variaveis.filialPadrao are listed; the value is read again at each
            // print.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);

            buf.append(" order by ");
            // Only the Descrição label selects description order; any other value, including
            // Código, sorts by code.
            if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.grp_descricao");
            } else {
                buf.append("a.grp_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // With no rows, only a warning is shown and printing is re-enabled, without looking up
            // the layout.
            if(rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for(int i=0;i<campos.length;i++) {
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while(rs.next());

                buf.delete(0, buf.length());
                // With no layout row for this module code, nothing is displayed and only the print
                // button is re-enabled.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if(rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar( 0.50f );
                    // The preview path does not re-enable printing itself; this close action
                    // clears the panel and then re-enables it.
                    gerador.setAcaoFechar( new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    } );
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar( rs.getString("rel_xml"), modelo, var);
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
        } catch(Exception ex) {
            // Any failure in the queries or in report generation is shown and printing is
            // re-enabled; the cursor reset after the block still runs.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Module code used for access and as rel_codigo of the layout; parses to 811900800.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811900800");
    }
}
