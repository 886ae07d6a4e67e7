/*
 * Pairs a property name with the Editor class used to edit it. Equality and hash use both, so two
 * properties match only when name and editor class agree, which Gerenciador's retainAll
 * intersection relies on.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.Funcoes;

public class Propriedade {

  private String   nome;
  private String   bordas;
  private Class<? extends Editor> editor;

  public Propriedade(String nome, Class<? extends Editor> editor) {
    Funcoes.validarNaoNull(nome, "nome");
    Funcoes.validarNaoNull(editor, "editor");
    this.nome = nome;
    this.editor = editor;
  }

  public String getNome() {
    return nome;
  }

  public Class<? extends Editor> getEditor() {
    return editor;
  }

  public boolean equals(Object o) {
    if (o instanceof Propriedade) {
      Propriedade prop = (Propriedade) o;
      return nome.equals(prop.nome) && editor.equals(prop.editor);
    }
    return false;
  }

  public int hashCode() {
    return nome.hashCode()+
           editor.hashCode();
  }
}
