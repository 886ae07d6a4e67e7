package evtevex.laboratorio.interfaceamento.interfaces.cobas6000;

/**
 * Only the name and communication type differ from the C311 factory.
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.cobasc311.InterfaceamentoFactory {


   /**
    * Nome do interfaceamento.
    *
    * @return String com o nome da interface.
    */
   @Override
   public String getNomeInterfaceamento()
   {
      return "Cobas 6000";
   }

   /**
    * Define o tipo da comunicação.
    *
    * @return Valor inteiro do tipo de comunicação.
    */
   @Override
   public int getTipoComunicacao()
   {
     // Fixed here, so a change in the C311 factory's value does not reach this device.
     return 0;
   }

}
