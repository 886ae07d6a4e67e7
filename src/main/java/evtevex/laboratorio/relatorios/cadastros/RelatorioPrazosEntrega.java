/*
 * Lists the delivery deadlines registered for the default branch as a previewed report, with an
 * order combo for code, description or days. The constructor registers this form as its print
 * listener and sets up the combo, the access codes and the fields. When printing is requested,
 * imprimirPressionado builds the ordered query and copies each row into a grid keyed by campos. It
 * then fetches the report XML stored under getModuloAcesso() and runs a Gerador preview with the
 * chosen order as a variable. The print button is re-enabled either at once or when the preview
 * closes.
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

public class RelatorioPrazosEntrega extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key used to register the combo, to read it back and to name the report variable.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio"; //Variaveis dos filtros para a ordem
    /**
     * Only "Descrição" and "Dias" are compared by text; any other selection orders by code.
     */
    private final String[] ordem = {"Código", "Descrição", "Dias"};

    /**
     * Configuration access code, separate from the module access code in getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811900901");

    /**
     * Campos que irão ser aparecer no relatório do XML
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoPrazoEntrega",
        "descricaoPrazoEntrega",
        "rotinaPrazoEntrega",
        "diasPrazoEntrega",
        "horaEntradaPrazoEntrega",
        "horaSaidaPrazoEntrega"
    });

    public RelatorioPrazosEntrega() {
        super();
        setName("RelatorioPrazosEntrega");
        montaBarraDescricao("Relatório de Prazos de entrega", "Listagem dos prazos de entrega cadastrados", "relatorios/rel_prazo_entrega.jpg");
        // Registering this form as the listener is what routes print requests to
        // imprimirPressionado.
        adicionaRelatorioListener(this);
        //Adiciona o filtro da ordem do relatório
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.prz_codigo as codigoPrazoEntrega, ");
            buf.append("a.prz_descricao as descricaoPrazoEntrega, ");
            // The prz_prazo column is exposed under the alias rotinaPrazoEntrega, the name the
            // grid and the report read.
            buf.append("a.prz_prazo as rotinaPrazoEntrega, ");
            buf.append("a.prz_dias as diasPrazoEntrega, ");
            buf.append("a.prz_horaentrada as horaEntradaPrazoEntrega, ");
            buf.append("a.prz_horasaida as horaSaidaPrazoEntrega, ");
            //Adiciona a filial
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            //Adiciona a tabela a ser consultada
            buf.append("from prazoentrega a ");
            // Left joins keep a deadline even when its branch, city or district is missing; those
            // fields then come back null.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            //Adiciona a filial padrão
            buf.append("where a.fil_codigo = ");
            // The default branch code is concatenated straight into the SQL text.
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by ");
            //De acordo com o filtro escolha, seleciona a ordem
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.prz_descricao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("a.prz_dias");
            } else {
                buf.append("a.prz_codigo");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // This first next() checks for rows and moves onto the first one, which the do-while
            // then reads before advancing.
            if (rs.next()) {
                //Cria o modelo da tabela
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    //Monta a tabela
                    Object[] o = new Object[campos.length];
                    // Values are read by their campos names, so each entry must be a column alias
                    // of the query, or getObject throws and the catch below reports the error.
                    for (int i = 0; i < campos.length; i++) {
                        //Coloca a descrição do tipo de recipiente
                        if (campos[i].equals("tipoRecipiente")) {
                            o[i] = Tipos.tipoRecipiente(rs.getString("tipoRecipiente"));
                        } else {
                            //De acordo com o Code padrão, pega o objeto
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    //Adiciona as linhas da tabela
                    modelo.addLine(o);
                } while (rs.next());
                //Pega o relatorio
                buf.delete(0, buf.length());
                // The buffer is reused to fetch the report XML stored under this form's access
                // code.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // The new query on the same Statement closes the grid result set, which is fine
                // because the grid is already built.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio, and the
                    // report opens as a half-zoom preview inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        //Ações que irão se efetuadas quando fechar o relatorio
                        @Override
                        public void run() {
                            // Clearing the panel when the preview closes frees the area, and only
                            // then is printing re-enabled.
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();
                    //Adiciona a variavel de ordernar
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // With no stored report XML, nothing is shown and only the button is
                    // re-enabled.
                    habilitaBotaoImprimir(true);
                }
            } else {
                // An empty result only warns the user; no report XML is fetched.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs last referred to, then releases the Statement.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure is shown to the user and the button is re-enabled; the cursor is reset
            // after the catch.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Module access code, also used as the rel_codigo key of this report's XML.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811900900");
    }
}
