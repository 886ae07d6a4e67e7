package evtevex.laboratorio.util.faturamento.eletronico;

/**
 * Describes one output tag: its size, whether the tag and its content are required, and whether
 * the value is encrypted. All fields are public and mutable.
 */
class Campos
{
   public int tamanho = 0;
   public boolean tagObrigatoria = false;
   public boolean conteudoObrigatorio = false;
   public boolean criptografado = false;
   public String tag = null;
      
   /**
    * Contrutor padrão da classe Campos
    * @param tamanho Tamanho do campo.
    * @param tagObrigatoria Se a tag do campo é obrigatória.
    * @param conteudoObrigatorio Se o conteúdo do campo é obrigatório.
    * @param criptografado Se o campo está criptografado.
    * @param tag Nome da tag do campo.
    */
   public Campos ( int tamanho, boolean tagObrigatoria, boolean conteudoObrigatorio, boolean criptografado, String tag )
   {
      this.tamanho = tamanho;
      this.tagObrigatoria = tagObrigatoria;
      this.conteudoObrigatorio = conteudoObrigatorio;
      this.criptografado = criptografado;
      this.tag = tag;
   }
}
