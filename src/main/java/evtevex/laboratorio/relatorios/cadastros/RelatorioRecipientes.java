/*
 * Prints the containers registered for the current branch, with each one's unit of measure and
 * branch data, as a previewed report. The constructor wires the order combo, the access and
 * configuration codes and the field list. On print, rows are sorted by container type first and
 * then by the combo choice. They are copied into a ModeloGridTable, with the type column converted
 * through Tipos.tipoRecipiente. The report template for the access code is then fetched on the
 * same Statement and rendered with Gerador.
 */
package evtevex.laboratorio.relatorios.cadastros;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRecipientes extends FrmRelPadrao implements ImprimirRelatorioListener{
    /**
     * Key of the order combo, and also the report variable that carries the chosen label.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * "Descrição" orders within each type by description; any other label orders by code.
     */
    private final String[] ordem = {"Código","Descrição"};
    /**
     * Parsed as decimal, so the leading zero is not retained.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811900601");
    /**
     * Grid labels: the branch fields followed by the container and unit fields. Every name must be
     * a query alias, because each cell is read by label.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoRecipiente", "descricaoRecipiente", "tipoRecipiente", "capacidadeRecipiente",
            "codigoUnidadeMedida", "descricaoUnidadeMedida"});

    /**
     * Creates new form RelatorioRecipientes
     */
    public RelatorioRecipientes() {
        setName("RelatorioRecipientes");
        montaBarraDescricao("Relatório de recipientes", "Listagem dos recipientes cadastrados",
                "relatorios/rel_recipiente.jpg");
        adicionaRelatorioListener(this);
        // Index 0 is the default, so containers start ordered by code within each type.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The static access code also picks the template row in relatoriosistema.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }
    @Override
    public void imprimirPressionado() {
        // The cursor reset sits after the try/catch, so it runs on both the success and the
        // failure paths.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.rec_codigo as codigoRecipiente, a.rec_descricao as descricaoRecipiente, ");
            buf.append("a.rec_tipo as tipoRecipiente, a.rec_capacidade as capacidadeRecipiente, a.unm_codigo as codigoUnidadeMedida, ");
            buf.append("b.unm_descricao as descricaoUnidadeMedida, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from recipientes a ");
            // The unit is matched on branch and code. With no match, the left join keeps the
            // container and the unit description is null.
            buf.append("left join unidademedida b on a.fil_codigo = b.fil_codigo and a.unm_codigo = b.unm_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only the default branch's containers are listed.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            // Type is always the first sort key. For example, with "Código" chosen the tail is
            // "order by a.rec_tipo, a.rec_codigo".
            buf.append(" order by a.rec_tipo, ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) // descrição
            {
                buf.append("a.rec_descricao");
            } else // códigos
            {
                buf.append("a.rec_codigo");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() decides between building the report and the no-data warning, and it
            // positions on the first row.
            if(rs.next()){
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                do {                    
                    o = new Object[campos.length];
                    for(int i = 0; i < campos.length; i++){
                        // The raw type code is replaced by the value Tipos.tipoRecipiente returns
                        // for it; every other column keeps the value read from the database.
                        if(campos[i].equals("tipoRecipiente"))
                            o[i] = Tipos.tipoRecipiente(rs.getString("tipoRecipiente"));
                        else
                            o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while(rs.next());
                // The buffer is reused for the template query. Running it on st closes the data
                // ResultSet, so every row had to be copied before this point.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // No template means no preview, and the button is re-enabled at once.
                if(rs.next()){
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // After a successful preview, the print button is re-enabled only when this
                    // close action runs; it also clears the panel.
                    gerador.setAcaoFechar(new Runnable(){
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();
                    // The report receives the chosen order label under the filter key.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Nothing matched: the user is warned and may try again.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch(Exception ex){
            // Any failure is shown with its stack trace, and printing becomes available again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static, so the constructor and the template lookup use the same code; the leading zero is
     * lost in parsing.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811900600");
    }
}
