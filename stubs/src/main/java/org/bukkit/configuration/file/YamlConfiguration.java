// Stand-in of the Bukkit API: values in nested sections by dotted path, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class YamlConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();
  private YamlConfiguration defaults;

  public static YamlConfiguration loadConfiguration(File file) {
    try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
      return loadConfiguration(reader);
    } catch (IOException e) {
      return new YamlConfiguration();
    }
  }

  public static YamlConfiguration loadConfiguration(Reader reader) {
    YamlConfiguration config = new YamlConfiguration();
    // Malformed YAML or a non-map root throws here, whereas Bukkit's loadConfiguration logs the
    // error and returns an empty configuration.
    Map<String, Object> values = new Yaml().load(reader);
    if (values != null) {
      config.root = values;
    }
    return config;
  }

  public void setDefaults(YamlConfiguration defaults) {
    this.defaults = defaults;
  }

  public YamlConfiguration options() {
    return this;
  }

  public void copyDefaults(boolean copy) {
    if (copy && defaults != null) {
      merge(root, defaults.root);
    }
  }

  private static void merge(Map<String, Object> into, Map<String, Object> from) {
    from.forEach((key, value) -> {
      if (into.get(key) instanceof Map && value instanceof Map) {
        merge((Map<String, Object>) into.get(key), (Map<String, Object>) value);
      } else {
        into.putIfAbsent(key, value);
      }
    });
  }

  /**
   * Unset paths give null even when setDefaults holds a value; Bukkit's get falls back to the
   * defaults.
   */
  public Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      if (!(value instanceof Map)) {
        return null;
      }
      value = ((Map<String, Object>) value).get(key);
    }
    return value;
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public int getInt(String path) {
    return get(path) instanceof Number number ? number.intValue() : 0;
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  public List<String> getStringList(String path) {
    List<String> list = new ArrayList<>();
    if (get(path) instanceof List<?> values) {
      values.forEach(value -> list.add(String.valueOf(value)));
    }
    return list;
  }

  public boolean contains(String path) {
    return get(path) != null;
  }

  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = root;
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(section.get(keys[i]) instanceof Map)) {
        if (value == null) {
          return;
        }
        section.put(keys[i], new LinkedHashMap<String, Object>());
      }
      section = (Map<String, Object>) section.get(keys[i]);
    }
    if (value == null) {
      section.remove(keys[keys.length - 1]);
    } else {
      section.put(keys[keys.length - 1], value);
    }
  }

  public void save(File file) throws IOException {
    file.getAbsoluteFile().getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }
}
