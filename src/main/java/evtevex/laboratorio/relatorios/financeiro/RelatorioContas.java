/*
 * Builds and previews a listing of the default branch's current accounts. The constructor
 * registers the type and order combo filters and the field list with the base report form. When
 * print is pressed, imprimirPressionado turns the filter values into a SQL query and copies every
 * row into a ModeloGridTable keyed by campos. It then loads the layout stored under this module's
 * access code and hands rows, layout and filter values to Gerador for an in-panel preview. The
 * print button is re-enabled on each exit path, either directly or through the preview's close
 * action.
 */
package evtevex.laboratorio.relatorios.financeiro;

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

public class RelatorioContas extends FrmRelPadrao implements ImprimirRelatorioListener{

    /**
     * Combo options. Index 0 means no type filter and index 1 selects the 'X' code in
     * imprimirPressionado, so reordering this array changes which SQL condition is built.
     */
    private final String[] tipo = {"Todas", "Caixa", "Corrente"};
    private final String[] ordem = {"Código", "Nome"};

    /**
     * Code passed to setModuloConfigurar; it is a separate value from the access code returned by
     * getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0840100701");

    /**
     * These keys register the combo filters, read them back, and key the variable map given to
     * Gerador.
     */
    private final String FILTRO_TIPOCONTA = "filtroTipoConta";
    private final String FILTRO_ORDEM = "ordemRelatorio";

    /**
     * Column labels the grid model is built from. imprimirPressionado reads each one with
     * rs.getObject by label, so every name here must match an alias in the select, or JDBC throws
     * SQLException for the unknown label.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
                    Constantes.CAMPOS_FILIAL,
                    new String[]{
                        "codigoAgencia",
                        "descricaoAgencia",
                        "codigoBanco",
                        "descricaoBanco",
                        "codigoConta",
                        "numeroConta",
                        "titularConta",
                        "tipoConta",
                        "codigoHistoricoPadrao",
                        "descricaoHistoricoPadrao",
                        "inativaConta",
                        "saldoInicialConta",
                        "dataSaldoInicialConta"
                    });

    public RelatorioContas() {
        setName("RelatorioContas");

        montaBarraDescricao("Relatório de contas corrente",
                        "Listagem das contas corrente cadastradas",
                        "relatorios/rel_contas.jpg");

        // Registers this form as the print listener, whose imprimirPressionado builds the report.
        adicionaRelatorioListener(this);

        adicionaFiltroCombo(FILTRO_TIPOCONTA, "Tipo:", tipo, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The access code comes from the static getModuloAcesso, the same value later used as
        // rel_codigo to find the layout.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor stays until the default cursor is restored after the try/catch, which
        // happens whether the report succeeds or an Exception is caught.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select "+
                            "a.cco_reduzido as codigoConta, "+
                            "a.cco_conta as numeroConta, "+
                            "a.cco_titular as titularConta, "+
                            "a.cco_sldinicial as saldoInicialConta, " +
                            "a.cco_dtsldinicial as dataSaldoInicialConta, " +
                            "a.cco_tipo as tipoConta, " +
                            "a.cco_inativa as inativaConta, " +
                            "b.bac_codigo as codigoBanco, " +
                            "b.bac_descricao as descricaoBanco, " +
                            "c.age_codigo as codigoAgencia, " +
                            "c.age_descricao as descricaoAgencia, " +
                            "d.hpa_codigo as codigoHistoricoPadrao, " +
                            "d.hpa_descricao as descricaoHistoricoPadrao, " +
                            "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from contacorrente a ");
            buf.append(" left join banco b on a.fil_codigo = b.fil_codigo and ");
            buf.append(" a.bac_codigo = b.bac_codigo ");
            buf.append(" left join agencia c on a.fil_codigo = c.fil_codigo and ");
            buf.append(" a.age_codigo = c.age_codigo and a.bac_codigo = c.bac_codigo ");
            buf.append(" left join historicopadrao d on a.fil_codigo = d.fil_codigo and ");
            buf.append(" a.hpa_codigo = d.hpa_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Only accounts of the default branch are listed. The joins are left joins, so an
            // account whose bank, agency, history or branch rows are missing still appears, with
            // those fields null.
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // "Todas" adds no clause. "Caixa" filters on 'X', and any other choice, which here can
            // only be "Corrente", filters on 'C'.
            if (!getFiltroCombo(FILTRO_TIPOCONTA).equals(tipo[0])){
                buf.append(" and a.cco_tipo = '");
                buf.append(getFiltroCombo(FILTRO_TIPOCONTA).equals(tipo[1])?"X":"C");
                buf.append("' ");
            }
            buf.append(" order by ");
            // "Nome" sorts by the cco_conta column. Any other choice, including the default
            // "Código", sorts by cco_reduzido.
            if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")){
                buf.append("a.cco_conta");
            }else{
                buf.append("a.cco_reduzido");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result skips the layout lookup and shows a warning. Otherwise rows are read
            // with do/while, because rs.next() has already moved to the first row.
            if (rs.next()){
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do{
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++){
                        // Only tipoConta passes through Tipos.tipoContaCorrente before storing;
                        // every other field is stored as the raw JDBC object. Values are placed in
                        // campos order, matching the model's columns.
                        o[i] = campos[i].equals("tipoConta")?Tipos.tipoContaCorrente(rs.getString(campos[i])):rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                }while(rs.next());                

                // The buffer is cleared and reused for the layout query. All result rows are
                // already in modelo at this point, so running the next query on st loses nothing.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // When no layout is stored for this code, nothing is shown and the button is
                // re-enabled so printing can be tried again.
                if (rs.next()){
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);

                    // Runs when the preview is closed: it empties the central panel and re-enables
                    // printing. This is the only place the button is re-enabled on the successful
                    // path.
                    gerador.setAcaoFechar(new Runnable(){
                        @Override
                        public void run() {
                            RelatorioContas.this.panelCentro.removeAll();
                            RelatorioContas.this.panelCentro.repaint();
                            RelatorioContas.this.habilitaBotaoImprimir(true);
                        }
                    });

                    // The current filter selections go to the generator under the same keys used
                    // to register the filters.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_TIPOCONTA, getFiltroCombo(FILTRO_TIPOCONTA));
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            }else{
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static code shared by the constructor's setModuloAcesso and the rel_codigo lookup of the
     * layout.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("0840100700");
    }

}
