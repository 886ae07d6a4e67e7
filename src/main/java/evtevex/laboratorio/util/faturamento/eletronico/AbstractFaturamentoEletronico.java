/*
 * Defines the contract for one electronic billing format. Implementations check a list of invoices
 * for errors, report required fields and columns, and list the fields or exam columns that are
 * wrong. They also parse a configuration XML into a Registro, fill and read field values, and save
 * changes. Error-reporting methods return lists of the three inner classes, each pairing a field,
 * exam or BPA field with its DetalhamentoErroFaturamento. The static getExtensaoArquivo gives the
 * file extension.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.util.tabela.Registro;

import java.util.ArrayList;

public abstract class AbstractFaturamentoEletronico
{
   /**
    * Being static, this is resolved against the declared class at compile time; a subclass method
    * with the same signature hides it rather than overriding it.
    */
   public static String getExtensaoArquivo()
   {
      return "xml";
   }
   
   public abstract void verificaErrosFatura( ArrayList<DadosFaturamento> faturas, Registro configs );
   public abstract ArrayList<GuiaVirtual.Campo> getCamposObrigatorios( String xmlAutorizacao );
   public abstract int[] getColunasObrigatoriasSolicitados();
   public abstract int[] getColunasObrigatoriasExecutados();
   public abstract ArrayList<ErroCampo> getCamposIncorretos( DadosFaturamento fatura, String xmlAutorizacao );
   public abstract ArrayList<ErroCampoBPA> getCamposIncorretosBPA( DadosFaturamento fatura, String xmlAutorizacao );
   public abstract ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA();
   public abstract ArrayList<ErroExame> getColunasIncorretasSolicitados( DadosFaturamento fatura, String xmlAutorizacao );
   public abstract ArrayList<ErroExame> getColunasIncorretasExecutados( DadosFaturamento fatura, String xmlAutorizacao );
   public abstract Registro parseXMLConfiguracao( String xmlConfigs );
   public abstract boolean gravaAlteracoes( DadosFaturamento fatura, String base, Registro r );
   public abstract void preencheValoresCampos( DadosFaturamento fatura, Registro configs, String xmlAutorizacao );
   public abstract void preencheValoresTabelas( DadosFaturamento fatura, String xmlAutorizacao );
   public abstract void getValoresPreenchidos( DadosFaturamento fatura, ArrayList<DadosExameFaturamento> exames, Registro configs );
   public abstract void aplicarModificacoesGerais( ArrayList<DadosFaturamento> faturas, DadosFaturamento f, DadosFaturamento fOld, Registro configs, Registro configsOld );

   /**
    * A non-static inner class, so each instance needs an enclosing AbstractFaturamentoEletronico
    * instance, normally the implementation creating it.
    */
   class ErroCampo
   {
      GuiaVirtual.Campo campo = null;
      DetalhamentoErroFaturamento erro = null;
      public ErroCampo( GuiaVirtual.Campo c, DetalhamentoErroFaturamento e )
      {
         campo = c;
         erro = e;
      }
      public GuiaVirtual.Campo getCampo() { return campo; }
      public DetalhamentoErroFaturamento getErro() { return erro; }
   }

   class ErroExame
   {
      public DadosExameFaturamento exame = null;
      /**
       * The -1 default never survives construction, because the only constructor always assigns
       * the given column.
       */
      public int coluna = -1;
      public DetalhamentoErroFaturamento erro = null;
      public ErroExame( DadosExameFaturamento e, int c, DetalhamentoErroFaturamento erro ){
         exame = e;
         coluna = c;
         this.erro = erro;
      }
   }

   /**
    * Same pairing as ErroCampo, but for BPA fields, and returned by getCamposIncorretosBPA.
    */
   class ErroCampoBPA
   {
      JanelaConfiguracaoFaturamentoBPA.CampoBPA campo = null;
      DetalhamentoErroFaturamento erro = null;
      public ErroCampoBPA( JanelaConfiguracaoFaturamentoBPA.CampoBPA c, DetalhamentoErroFaturamento e )
      {
         campo = c;
         erro = e;
      }
      public JanelaConfiguracaoFaturamentoBPA.CampoBPA getCampo() { return campo; }
      public DetalhamentoErroFaturamento getErro() { return erro; }
   }
}
