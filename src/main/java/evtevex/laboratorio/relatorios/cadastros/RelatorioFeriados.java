/*
 * Builds and previews a holiday listing for the default branch. The constructor registers a year
 * filter, a Data/Motivo ordering combo and the form itself as print listener. imprimirPressionado
 * turns those filters into SQL and copies each row into a ModeloGridTable shaped by campos. It
 * then loads the layout XML stored under the access code and hands layout, table and filter values
 * to Gerador for an on-screen preview. The print button is re-enabled on each path that does not
 * open a preview, and otherwise by the preview's close action.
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

public class RelatorioFeriados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys double as the variable names handed to the report layout, so the layout sees the
     * same names the form uses.
     */
    private final String ANO = "filtroAno";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Index 0 ("Data") is the default selection; only "Motivo" changes the SQL ordering, and any
     * other value sorts by date.
     */
    private final String[] ordem = {"Data", "Motivo"};
    /**
     * Configuration module code, kept apart from the access code returned by getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811100001");
    /**
     * Every name here must exist as a column alias in the query, because each row is read by name
     * with rs.getObject(campos[i]); the branch fields from Constantes come first.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"dataFeriado", "motivoFeriado", "fixoFeriado"});

    public RelatorioFeriados() {
        super();

        this.setName("RelatorioFeriados");
        montaBarraDescricao("Relatório de Feriados", "Listagem dos feriados cadastrados", "relatorios/rel_feriado.jpg");
        adicionaRelatorioListener(this);
        adicionaFiltroNumero(ANO, "Ano:", 4);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The access code also selects the layout row in relatoriosistema when printing.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The cursor is restored at the end of the method, both after a normal run and after a
        // caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            buf.append("select a.fer_dia as dataFeriado, a.fer_motivo as motivoFeriado, a.fer_fixo as fixoFeriado, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
            buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial, ");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            buf.append("from feriados a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // The year clause is added only when the filter text is not empty; otherwise holidays
            // of every year for the branch are listed.
            if (!Funcoes.textoVazio(getFiltroNumero(ANO))) {
                buf.append(" and extract(year from a.fer_dia) = ");
                buf.append(getFiltroNumero(ANO));
            }
            buf.append(" order by ");
            if (getFiltroCombo(FILTRO_ORDEM).equals("Motivo")) {
                buf.append("a.fer_motivo");
            } else {
                buf.append("a.fer_dia");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() doubles as the emptiness check, so a do-while is used to keep that
            // first row.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    Object[] o = new Object[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rs.getObject(campos[i]);
                    }

                    modelo.addLine(o);
                } while (rs.next());

                // The same buffer and Statement are reused for the layout lookup; re-executing a
                // JDBC Statement closes the data ResultSet, which is no longer needed once the
                // model is filled.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                // When no layout row exists, the button is re-enabled without any message.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // Runs when the preview is closed: it clears the preview area and lets the
                    // user print again.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            RelatorioFeriados.this.panelCentro.removeAll();
                            RelatorioFeriados.this.panelCentro.repaint();

                            RelatorioFeriados.this.habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();

                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(ANO, getFiltroNumero(ANO));

                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    // Revalidating makes the panel lay out the preview component Gerador placed in
                    // it.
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
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * One code serves as the module access permission and as rel_codigo of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811100000");
    }
}
