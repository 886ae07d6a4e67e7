/*
 * Builds a listing of historicos rows for the default branch, optionally narrowed to those linked
 * to chosen sectors or exams, and shows it as a report preview. The constructor registers sector
 * and exam lookup filters and a sort combo. imprimirPressionado reads the selections, picks one of
 * three FROM chains, builds a parameterised IN list, binds the selections and copies the rows into
 * a ModeloGridTable in campos order. It then loads the layout from relatoriosistema and passes the
 * order and the joined selections to Gerador as variables.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioHistoricos extends FrmRelPadrao implements ImprimirRelatorioListener {

    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_EXAME = "filtroExame";
    private final String[] ordem = new String[] {"Código", "Descrição"};
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811900701");

    /**
     * Labels read from each row by name; each must be a select alias, and the grid columns follow
     * this order.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[] {
                "codigoHistorico", "descricaoHistorico"
            });

    /**
     * Creates a new instance of RelatorioHistoricos
     */
    public RelatorioHistoricos() {
        setName("RelatorioHistoricos");
        montaBarraDescricao("Relatório de históricos", "Listagem dos históricos cadastrados",
                "relatorios/rel_historico.jpg");
        adicionaRelatorioListener(this);

        // The lookup restriction is concatenated once, here, so it uses the default branch as of
        // construction, while imprimirPressionado reads Variaveis.filialPadrao again at each
        // print.
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo","set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo","exa_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});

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
            // Selected sector and exam codes; the branches below test these for null and length to
            // decide the FROM chain and the IN list.
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
            buf.append("select ");
            // With a sector or exams, the join runs through every selected or sector exam, so a
            // history linked to several of those exams would repeat. Distinct collapses the repeats.
            if ((setor != null && setor.length > 0) || (exame != null && exame.length > 0)) buf.append(" distinct ");
            buf.append("a.his_codigo as codigoHistorico, ");
            buf.append("a.his_descricao as descricaoHistorico, ");

            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // Sector only: start from examesetor and reach histories through examehistorico. When
            // an exam is selected the exam path wins in this and every later branch, so the sector
            // selection plays no part in the query.
            if (setor != null && setor.length > 0 && (exame == null || exame.length == 0)) {
                buf.append("from examesetor b ");
                buf.append("left join examehistorico c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
                buf.append("left join historicos a on c.fil_codigo = a.fil_codigo and c.his_codigo = a.his_codigo ");
            } else if (exame != null && exame.length > 0) {
                buf.append("from examehistorico c ");
                buf.append("left join historicos a on c.fil_codigo = a.fil_codigo and c.his_codigo = a.his_codigo ");
            } else {
                // With no selection, every history of the default branch is listed directly.
                buf.append("from historicos a ");
            }

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // This condition is on a, so joined rows with no matching history are dropped; in
            // effect the left joins to historicos act like inner joins.
            buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            if (setor != null && exame == null) {
                // One placeholder per selected code; two sectors give in (?, ?), which are bound
                // below in the same order.
                buf.append(" and b.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append("?");
                    if (i < setor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            } else if (exame != null) {
                buf.append(" and c.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    buf.append("? ");
                    if (i < exame.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            buf.append(" order by ");
            if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.his_descricao");
            } else {
                buf.append("a.his_codigo");
            }

            // Binding must match the placeholders: the index starts at 1 and follows the same
            // array order used to build the IN list.
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            int parametro = 1;
            if (setor != null && exame == null) {
                for (int i = 0; i < setor.length; i++) {
                    // Sector codes are trimmed and bound as numbers, so a non-numeric code throws
                    // and ends in the error handler; exam codes are bound as text.
                    ps.setLong(parametro++, Long.parseLong(setor[i].trim()));
                }
            } else if (exame != null) {
                for (int i = 0; i < exame.length; i++) {
                    ps.setString(parametro++, exame[i]);
                }
            }
            ResultSet rs = ps.executeQuery();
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
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                // The layout lookup reuses the plain statement st, while the data came through ps;
                // both are closed at the end.
                rs = Conexao.executeQuery(st, buf.toString());
                if(rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar( 0.50f );
                    // The preview path leaves the print button disabled until this close action
                    // clears the panel and re-enables it.
                    gerador.setAcaoFechar( new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    } );
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    // Selections go to the report as comma-separated text: sectors 3 and 7 give
                    // "3, 7", and an empty string results when nothing was chosen.
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());

                    buf.delete(0, buf.length());
                    if (exame != null) {
                        for (int i = 0; i < exame.length; i++) {
                            buf.append(exame[i]);
                            if (i < exame.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_EXAME, buf.toString());
                    gerador.executar( rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // With no rows, only a warning is shown and printing is re-enabled, without
                // reading the layout.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            rs.close();
            ps.close();
            Conexao.fecharStatement(st);
        } catch(Exception ex) {
            // Errors from SQL, from parsing a sector code or from Gerador are shown here, and
            // printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor( Cursor.getDefaultCursor() );
    }

    public static long getModuloAcesso() {
        // Module code used for access and as rel_codigo of the layout; parses to 811900700.
        return Long.parseLong("0811900700");
    }
}
