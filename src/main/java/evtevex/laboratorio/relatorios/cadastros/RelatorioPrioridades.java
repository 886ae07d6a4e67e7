/*
 * Produces a report of the priority records registered for the current branch and previews it
 * inside the form. The constructor wires the order combo, the access and configuration codes and
 * the field list. A print request queries the priorities together with their branch data, ordered
 * by the combo choice, and fills a ModeloGridTable column by column from campos. It then loads the
 * stored report template for this access code and renders it through Gerador. Both queries reuse a
 * single Statement, so the data rows are fully consumed before the template is read.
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

public class RelatorioPrioridades extends FrmRelPadrao implements ImprimirRelatorioListener{
    /**
     * Used both to register the combo and to read its selection, and as the variable name handed
     * to the report.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * The second entry means order by description; anything else orders by code.
     */
    private final String[] ordem = {"Código","Descrição"};
    /**
     * Decimal parse, so the leading zero is not kept.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811700101");
    /**
     * Grid columns: the branch fields plus the priority fields. The select lists separar before
     * impressora, but because values are fetched by label, select order does not matter; only the
     * aliases must match these names.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoPrioridade", "descricaoPrioridade", "impressoraPrioridade", "separarPrioridade"});
    /**
     * Creates new form RelatorioPrioridades
     */
    public RelatorioPrioridades() {
        setName("RelatorioPrioridades");
        montaBarraDescricao("Relatório de prioridades", "Listagem das prioridades cadastradas",
                "relatorios/rel_prioridade.jpg");
        adicionaRelatorioListener(this);
        // Default selection is index 0, ordering by code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code that grants access also identifies the template row fetched at print time.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }
    @Override
    public void imprimirPressionado() {
        // The cursor is restored after the try/catch, so it returns to normal whether or not
        // printing fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.pri_codigo as codigoPrioridade, a.pri_descricao as descricaoPrioridade, ");
            buf.append(" a.pri_separar as separarPrioridade, a.pri_impressora as impressoraPrioridade, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from prioridade a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Restricts the listing to the default branch. The left joins keep each priority even
            // without matching branch, city or neighbourhood rows.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" order by ");
            // Example: with "Descrição" chosen the query ends "order by a.pri_descricao";
            // otherwise it ends "order by a.pri_codigo".
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) // descrição
            {
                buf.append("a.pri_descricao");
            } else // códigos
            {
                buf.append("a.pri_codigo");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Positions on the first row and, when false, routes to the no-data warning.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Each cell is looked up by its alias, so grid column i lines up with
                        // campos[i].
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The buffer is reset and reused for the template lookup. Executing it on st ends
                // the data ResultSet, which is already copied.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // A missing template only re-enables printing; no preview appears.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Runs when the preview is closed: it empties the panel and re-enables the
                    // print button, which is otherwise left off after a successful preview.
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
                // No rows: the user is warned and can print again.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any SQL or report failure is reported with its stack trace, and the print button
            // comes back.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static access code, shared by the constructor and the template query; the leading zero is
     * lost in parsing.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811700100");
    }
}
